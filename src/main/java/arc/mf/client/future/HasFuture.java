/*
 * Gives access to the future that delivers an object's value.
 */
package arc.mf.client.future;

public interface HasFuture<T> {

	Future<? extends T> future();

}
