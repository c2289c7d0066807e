package arc.mf.client;

/**
 * What a service call is being made for, e.g. "Checking membership for ...".
 */
public class ServiceContext {

	private String _description;

	public ServiceContext(String description) {
		_description = description;
	}

	@Override
	public String toString() {
		return _description;
	}

}
