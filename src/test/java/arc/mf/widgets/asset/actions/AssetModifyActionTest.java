/*
 * Creates an asset whose metadata holds a demo:project document with a title and a status,
 * resolves the asset's form layout provider, and builds the Modify interface on the FX thread. The
 * title field in the rendered form is edited and the interface executed. Reading the asset back
 * then shows version 2, the new title and the untouched status, meaning one save changed only the
 * edited value. The helpers run one service on a fresh connection and hand work to the FX thread
 * while waiting on a future that work must complete.
 */
package arc.mf.widgets.asset.actions;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import arc.mf.client.ServerClient;
import arc.mf.client.util.ActionListener;
import arc.mf.desktop.server.Connected;
import arc.mf.desktop.server.Session;
import arc.mf.desktop.server.SignedIn;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.namespace.Namespace;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.widgets.asset.forms.layout.FormLayoutProvider;
import arc.mf.widgets.asset.forms.layout.FormLayoutProviderRef;
import arc.mf.widgets.asset.importers.generic.AssetCreateOrImportFileGUI;
import arc.xml.XmlDoc;

import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.TextField;
import javafx.scene.layout.StackPane;

import org.junit.jupiter.api.Test;

/** Right-click an asset, "Modify": edit its metadata in the form built from the templates. */
class AssetModifyActionTest {

    /**
     * The connection is closed in finally, so it is given back also when the service call throws.
     */
    static XmlDoc.Element execute(String service, String args) throws Throwable {
        ServerClient.Connection cxn = Session.connection();
        try {
            return cxn.execute(service, args);
        } finally {
            cxn.close();
        }
    }

    /**
     * runLater only queues the work, so r must complete or fail f; otherwise the caller fails
     * after 20 seconds.
     */
    static void onFx(CompletableFuture<?> f, Runnable r) throws Throwable {
        Platform.runLater(r);
        f.get(20, SECONDS);
    }

    @Test
    void modifyFormHoldsTheAssetsValuesAndSavesAnEdit() throws Throwable {
        Connected.init();
        try {
            // Platform.startup throws IllegalStateException when the toolkit is already running,
            // as after another test in the same JVM, and that case is ignored.
            Platform.startup(() -> {
            });
        } catch (IllegalStateException started) {
        }
        String ns = "/test-modify-" + System.nanoTime();
        CompletableFuture<NamespaceRef> made = new CompletableFuture<>();
        new Namespace(ns, null).create(made::complete);
        made.get(20, SECONDS);
        long id = execute("asset.create", "<namespace>" + ns + "</namespace><name>m.txt</name>"
                + "<meta><demo:project><title>Orig</title><status>active</status></demo:project></meta>").longValue("id");

        Asset a = SignedIn.await(new AssetRef(id).resolveInFuture());
        FormLayoutProvider lp = SignedIn.await(new FormLayoutProviderRef(a).resolveInFuture());
        assertTrue(lp.haveLayout(), "the asset menu offers Modify");
        assertNotNull(lp.layoutFor("demo:project"));

        CompletableFuture<AssetCreateOrImportFileGUI> gui = new CompletableFuture<>();
        onFx(gui, () -> {
            try {
                // Any throwable fails the future so the test stops at once rather than waiting out
                // its timeout.
                new AssetModifyAction(null, a, lp).createInterface(ic -> gui.complete((AssetCreateOrImportFileGUI) ic));
            } catch (Throwable t) {
                gui.completeExceptionally(t);
            }
        });
        // The form must be valid with the asset's own values before any edit; the reason for an
        // issue becomes the failure message.
        assertTrue(gui.get().valid().valid(), gui.get().valid().reasonForIssue());
        CompletableFuture<Boolean> saved = new CompletableFuture<>();
        onFx(saved, () -> {
            try {
                // The form is put into a scene and CSS applied so lookupAll can find its text
                // fields by the text-field style class.
                Parent shown = new StackPane(gui.get().gui());
                new Scene(shown).getRoot().applyCss();
                // Only fields holding the original title are changed, so the status field keeps
                // "active".
                shown.lookupAll(".text-field").stream().map(n -> (TextField) n)
                        .filter(t -> "Orig".equals(t.getText())).forEach(t -> t.setText("Edited"));
                gui.get().execute(new ActionListener() {
                    @Override
                    public void executed(boolean ok) {
                        saved.complete(ok);
                    }
                });
            } catch (Throwable t) {
                saved.completeExceptionally(t);
            }
        });
        assertTrue(saved.get());

        XmlDoc.Element after = execute("asset.get", "<id>" + id + "</id>").element("asset");
        // The create made version 1, so 2 means exactly one new version from the save.
        assertEquals(2, after.intValue("@version"));
        assertEquals("Edited", after.value("meta/demo:project/title"));
        assertEquals("active", after.value("meta/demo:project/status"));
    }
}
