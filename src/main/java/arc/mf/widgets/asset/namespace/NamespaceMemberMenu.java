/*
 * Builds the member menu for a collection, which offers only creating a subcollection, followed by
 * a separator.
 */
package arc.mf.widgets.asset.namespace;

import arc.gui.menu.Separator;
import arc.gui.object.menu.ObjectMenu;
import arc.mf.model.asset.namespace.Namespace;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.widgets.asset.namespace.actions.NamespaceCreateAction;

import javafx.stage.Window;

public class NamespaceMemberMenu extends ObjectMenu<Namespace> {

    public NamespaceMemberMenu(Window w, NamespaceRef ns) {
        super(ns);
        add(new NamespaceCreateAction(w, ns));
        add(Separator.INSTANCE);
    }

}
