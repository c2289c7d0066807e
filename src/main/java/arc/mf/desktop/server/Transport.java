/*
 * Chooses a plain or encrypted transport for the server connection.
 */
package arc.mf.desktop.server;

public enum Transport {

	HTTP, HTTPS;

	/**
	 * Names match ignoring case, so "https" gives HTTPS; an unknown name gives null.
	 */
	public static Transport transport(String name) {
		for (Transport t : Transport.values()) {
			if (t.name().equalsIgnoreCase(name)) {
				return t;
			}
		}
		return null;
	}

	public boolean encrypt() {
		switch (this) {
		case HTTPS:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Standard ports: 443 for HTTPS and 80 for HTTP.
	 */
	public Integer defaultPort() {
		switch (this) {
		case HTTPS:
			return 443;
		case HTTP:
			return 80;
		default:
			return null;
		}
	}
}
