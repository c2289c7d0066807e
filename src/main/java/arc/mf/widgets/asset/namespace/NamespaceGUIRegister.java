/*
 * Maps NamespaceRef to the shared NamespaceGUI in the system registry; initialize must run before
 * namespace refs are looked up.
 */
package arc.mf.widgets.asset.namespace;

import arc.gui.object.register.SystemObjectGUIRegistry;
import arc.mf.model.asset.namespace.NamespaceRef;

public class NamespaceGUIRegister {

    public static void initialize() {
        SystemObjectGUIRegistry sor = SystemObjectGUIRegistry.get();

        sor.add(NamespaceRef.class, NamespaceGUI.INSTANCE);
    }
}
