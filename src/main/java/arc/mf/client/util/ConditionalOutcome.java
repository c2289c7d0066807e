package arc.mf.client.util;

/**
 * Whether something can be done, and if not, why.
 */
public class ConditionalOutcome {

	private boolean _can;
	private String _reason;

	public ConditionalOutcome(boolean can, String reason) {
		_can = can;
		_reason = reason;
	}

}
