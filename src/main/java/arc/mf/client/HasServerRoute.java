/*
 * Gives access to the route of the server that holds an object.
 */
package arc.mf.client;

public interface HasServerRoute {

	ServerRoute serverRoute();

}
