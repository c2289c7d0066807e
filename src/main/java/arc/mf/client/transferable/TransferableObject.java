package arc.mf.client.transferable;

import arc.mf.client.ServerRoute;

/**
 * An object that can be dragged: its state is enough to rebuild it (see
 * TransferableObjectRegistry).
 */
public interface TransferableObject {

	String transferableObjectType();

	TransferableState transferableState() throws Throwable;

	/**
	 * The route to the server holding the object.
	 */
	ServerRoute serverRoute();

}
