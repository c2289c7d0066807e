package arc.mf.client.util;

public abstract class Validity {

	public abstract boolean valid();

	/**
	 * Why it is not valid, or null.
	 */
	public abstract String reasonForIssue();

}
