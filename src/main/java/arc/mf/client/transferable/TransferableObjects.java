package arc.mf.client.transferable;

import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.namespace.NamespaceRef;

/**
 * Declares the object types that can be dragged.
 */
public class TransferableObjects {

	public static void initialize() {
		AssetRef.declareTransferable();
		NamespaceRef.declareTransferable();
	}

}
