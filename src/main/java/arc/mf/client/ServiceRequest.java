package arc.mf.client;

import arc.utils.CanAbort;

/**
 * A service request in flight.
 */
public class ServiceRequest {

	private CanAbort _ca;

	public ServiceRequest(CanAbort ca) {
		_ca = ca;
	}

	public void abort() throws Throwable {
		_ca.abort();
	}

}
