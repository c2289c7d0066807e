/*
 * Registers the asset GUI for AssetRef objects in the shared system object GUI registry, then runs
 * the namespace GUI registration.
 */
package arc.mf.widgets.asset;

import arc.gui.object.register.SystemObjectGUIRegistry;
import arc.mf.model.asset.AssetRef;
import arc.mf.widgets.asset.namespace.NamespaceGUIRegister;

public class AssetGUIRegister {

	public static void initialize() {
		SystemObjectGUIRegistry sor = SystemObjectGUIRegistry.get();
		sor.add(AssetRef.class, AssetGUI.INSTANCE);
		NamespaceGUIRegister.initialize();
	}

}
