/*
 * An invalid outcome; reasonForIssue() returns the reason given at construction, which may be
 * null.
 */
package arc.mf.client.util;

public class IsNotValid extends Validity {

	private String _reason;

	public IsNotValid(String reason) {
		_reason = reason;
	}

	@Override
	public boolean valid() {
		return false;
	}

	@Override
	public String reasonForIssue() {
		return _reason;
	}

}
