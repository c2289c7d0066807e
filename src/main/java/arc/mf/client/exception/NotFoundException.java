/*
 * Decides whether a throwable is a server error of the not-found type, or caused by one; any other
 * throwable gives false.
 */
package arc.mf.client.exception;

import arc.mf.client.ServerClient;

public class NotFoundException {

	public static final String TYPE = "arc.exception.NotFoundException";
	
	public static boolean is(Throwable t) {
		
		if ( t instanceof ServerClient.ExServer ) {
			ServerClient.ExServer ese = (ServerClient.ExServer)t;
			if ( ese.isOrCausedBy(TYPE) ) {
				return true;
			}
		}
		
		return false;
	}
}
