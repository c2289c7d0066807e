package arc.mf.client.util;

/**
 * Where errors that nobody handled end up: the handler set by the application, or standard error.
 */
public class UnhandledException {

	private static UnhandledExceptionHandler _h;

	public static void setUnhandledExceptionHandler(UnhandledExceptionHandler h) {
		_h = h;
	}

	public static void report(String context, Throwable t) {
		UnhandledExceptionHandler h = _h;
		if (h != null) {
			h.report(context, t);
		} else {
			System.err.println(context + ":");
			t.printStackTrace();
		}
	}

}
