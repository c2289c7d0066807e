package arc.mf.client;

/**
 * The route to the server holding an object (the @proute of a reply). Kept, not interpreted.
 */
public class ServerRoute {

	private String _route;

	public ServerRoute(String route) {
		_route = route;
	}

	@Override
	public String toString() {
		return _route;
	}

}
