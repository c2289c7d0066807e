/*
 * Builds the action menu for one or more selected collections, rooted on the first collection. The
 * number of selections decides the entries. With two or more, create and rename are disabled
 * placeholders listed along with the services, while download, share and destroy get the whole
 * selection. Importing a file is offered only for exactly one selection.
 */
package arc.mf.widgets.asset.namespace;

import arc.gui.menu.ActionEntry;
import arc.gui.menu.Separator;
import arc.gui.object.SelectedObjectSet;
import arc.gui.object.menu.ObjectMenu;
import arc.mf.model.asset.filter.AssetQueryFilter;
import arc.mf.model.asset.namespace.Namespace;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.service.ServiceRef;
import arc.mf.model.sink.SinkRef;
import arc.mf.widgets.asset.forms.layout.FormLayoutProvider;
import arc.mf.widgets.asset.importers.generic.AssetCreateOrImportFileAction;
import arc.mf.widgets.asset.namespace.actions.NamespaceCreateAction;
import arc.mf.widgets.asset.namespace.actions.NamespaceDestroyAction;
import arc.mf.widgets.asset.namespace.actions.NamespaceDownloadAction;
import arc.mf.widgets.asset.namespace.actions.NamespaceRenameAction;
import arc.mf.widgets.asset.namespace.actions.NamespaceShareAction;
import arc.mf.widgets.asset.namespace.actions.NamespaceSinkAction;
import arc.utils.CollectionUtil;
import arc.utils.ListUtil;

import java.util.Collection;
import java.util.List;

import javafx.stage.Window;

public class NamespaceMenu extends ObjectMenu<Namespace> {

    public NamespaceMenu(Window w, NamespaceRef ns, FormLayoutProvider lp,
            List<ServiceRef> services, Collection<SinkRef> sinks,
            SelectedObjectSet sos, AssetQueryFilter f) {
        super(ns);
        // With more than one collection selected, single-collection
        // actions and services are shown disabled.
        List selected = null;
        if (sos != null) {
            selected = sos.selections();
        }
        // A null set or null selection list counts as zero, which is treated like a single
        // selection except for import below.
        int nbns = ListUtil.size(selected);
        if (nbns > 1) {
            add(new ActionEntry("Create subcollection", null, false));
        } else {
            add(new NamespaceCreateAction(w, ns));
        }
        if (nbns > 1) {
            add(new ActionEntry("Rename Collection", null, false));
            if (services != null) {
                add(Separator.INSTANCE);
                for (ServiceRef s : services) {
                    ActionEntry e = new ActionEntry(s.label(), null, false);
                    add(e);
                }
            }
        } else {
            add(new NamespaceRenameAction(w, ns));
        }
        add(new NamespaceDownloadAction(w, ns, selected));
        add(new NamespaceShareAction(w, ns, selected));
        // Requires exactly one selection: with zero (no selection set), import is left out even
        // though create and rename stay enabled.
        if (nbns == 1) {
            add(new AssetCreateOrImportFileAction(w, ns, null, null, lp));
        }
        // The sink action appears only when at least one sink exists, and it receives all of them.
        if (CollectionUtil.isNotEmpty(sinks)) {
            add(new NamespaceSinkAction(w, ns, sinks));
        }
        add(new NamespaceDestroyAction(w, ns, selected));
    }

}
