/*
 * The valid outcome, shared as INSTANCE, with no reason for issue.
 */
package arc.mf.client.util;

public class IsValid extends Validity {

	public static final IsValid INSTANCE = new IsValid();

	@Override
	public boolean valid() {
		return true;
	}

	@Override
	public String reasonForIssue() {
		return null;
	}

}
