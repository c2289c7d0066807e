/*
 * Named reference to a server service that doubles as an access-controlled resource and as a
 * factory for calls. Access checks go through an AccessToken of type "service" built from the
 * name; resolving fetches a Service via "system.service.describe". The execute methods fire a
 * desktop ServiceCall with a response handler, while the call methods build chained ServiceCall
 * futures with an optional transform, arguments and route.
 */
package arc.mf.model.service;

import arc.mf.access.AccessControlledResource;
import arc.mf.access.AccessToken;
import arc.mf.access.Permission;
import arc.mf.client.ServerRoute;
import arc.mf.desktop.server.ServiceResponseHandler;
import arc.mf.model.authorization.AccessControlledResourceCache;
import arc.mf.object.ObjectRef;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

public class ServiceRef extends ObjectRef<Service> implements arc.mf.session.Service,
		AccessControlledResource {

	public static final String OBJECT_TYPE = "Service";

	public static final String RESOURCE_TYPE = "service";

	private AccessToken _rt;
	private String _label;
	private String _description;
	private Boolean _access;

	public ServiceRef(String name) {
		this(name, null, null, null);
	}

	public ServiceRef(String name, String label, String description,
			Boolean access) {
		// The token holds the name, so name() reads it back from the token instead of a separate
		// field.
		_rt = new AccessToken(RESOURCE_TYPE, name, null);
		_label = label;
		_description = description;
		_access = access;
	}

	@Override
	public String name() {
		return _rt.name();
	}

	public String label() {
		return _label;
	}

	/**
	 * Falls back to the name when no label was given, for example a ref built from only
	 * "asset.get" shows "asset.get".
	 */
	public String labelOrName() {
		if (_label == null) {
			return name();
		}
		return _label;
	}

	public String description() {
		return _description;
	}

	@Override
	public AccessToken accessToken(Permission p) {
		return _rt.accessToken(p);
	}

	@Override
	public boolean have(Permission p) {
		return _rt.have(p);
	}

	/**
	 * An access flag given at construction wins; when it is null the answer comes from the token's
	 * own access check.
	 */
	public boolean canExecute() {
		if (_access == null) {
			return _rt.haveAccess();
		} else {
			return _access.booleanValue();
		}
	}

	@Override
	public String resourceName() {
		return "service " + name();
	}

	/**
	 * Checks all given services at once through the shared access cache.
	 */
	public static boolean canExecute(ServiceRef... services) {
		return AccessControlledResourceCache
				.haveAccess(services);
	}

	public arc.mf.desktop.server.ServiceCall execute(ServiceResponseHandler rh) throws Throwable {
		return execute(null, rh);
	}

	/**
	 * Starts the call right away and returns it, so the caller can keep or abort it; a null args
	 * runs with no arguments.
	 */
	public arc.mf.desktop.server.ServiceCall execute(String args, ServiceResponseHandler rh) throws Throwable {
		arc.mf.desktop.server.ServiceCall sc = new arc.mf.desktop.server.ServiceCall(name());
		sc.setArguments(args);
		sc.setResponseHandler(rh);
		sc.execute();
		return sc;
	}

	/**
	 * Raw type so one shared instance can be passed where any ServiceTransform of T is expected;
	 * calls built with it yield null results.
	 */
	private static NullServiceTransform NULL_TRANSFORM = new NullServiceTransform<>();

	public <T> ServiceCall<T> call() {
		return new ServiceCall<>(this, NULL_TRANSFORM);
	}

	public <T> ServiceCall<T> call(ServiceTransform<T> t) {
		return new ServiceCall<T>(this, t);
	}

	public <T> ServiceCall<T> call(String args, ServiceTransform<T> t) {
		return new ServiceCall<T>(this, t).setArgs(args);
	}
	public  <T> ServiceCall<T> call(String args){
		return new ServiceCall<T>(this, NULL_TRANSFORM).setArgs(args);
	}

	public <T> ServiceCall<T> call(ServerRoute route, ServiceTransform<T> t) {
		return new ServiceCall<T>(this, t).setRoute(route);
	}

	public <T> ServiceCall<T> call(ServerRoute route, String args, ServiceTransform<T> t) {
		// Setters are chained on a new call, which is not running yet, so their abort checks have
		// nothing to cancel.
		return new ServiceCall<T>(this, t).setArgs(args).setRoute(route);
	}

	public <T> ServiceCall<T> call(ServerRoute route, String args) {
		return new ServiceCall<T>(this, NULL_TRANSFORM).setArgs(args).setRoute(route);
	}

	@Override
	protected void resolveServiceArgs(XmlStringWriter w) throws Throwable {
		w.add("service", name());
	}

	@Override
	protected String resolveServiceName() {
		return "system.service.describe";
	}

	@Override
	protected Service instantiate(XmlDoc.Element xe) throws Throwable {
		// The describe reply wraps the description in a "service" element, which is what Service
		// expects.
		return new Service(xe.element("service"));
	}

	@Override
	public String referentTypeName() {
		// Uses the lower-case resource type, not OBJECT_TYPE, as the referent type name.
		return RESOURCE_TYPE;
	}

	@Override
	public String idToString() {
		return name();
	}

}
