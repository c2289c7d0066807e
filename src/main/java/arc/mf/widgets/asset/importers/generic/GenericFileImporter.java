/*
 * Offers a catch-all importer labelled "Generic" that accepts any list of files. It resolves the
 * form layout for the selected namespaces and then runs the create-or-import action for the first
 * namespace.
 */
package arc.mf.widgets.asset.importers.generic;

import arc.mf.client.future.FutureResult;
import arc.mf.model.asset.namespace.NamespaceTreeNode;
import arc.mf.widgets.asset.forms.layout.FormLayoutProvider;
import arc.mf.widgets.asset.forms.layout.FormLayoutProviderRef;
import arc.mf.widgets.asset.importers.FileImporter;

import java.io.File;
import java.util.List;

import javafx.stage.Window;

public class GenericFileImporter implements FileImporter {

    @Override
    public String type() {
        return "Generic";
    }

    @Override
    public String description() {
        return "An importer for any type of file or directory";
    }

    @Override
    public boolean support(List<File> files) {
        // Accepts every list, including an empty one.
        return true;
    }

    @Override
    public void process(final Window w, final List<NamespaceTreeNode> ns, final List<File> files)
            throws Throwable {
        // The layout provider is resolved in the background from all the selected nodes. The
        // callback uses only the first node's namespace, so ns must not be empty.
        new FormLayoutProviderRef(ns).resolveInFuture().then(new FutureResult<FormLayoutProvider>() {

            @Override
            public void result(FormLayoutProvider r) throws Throwable {
                new AssetCreateOrImportFileAction(w, ns.get(0).namespace(), null, files, r)
                        .execute();
            }
        });
    }

    @Override
    public String toString() {
        return type();
    }
}
