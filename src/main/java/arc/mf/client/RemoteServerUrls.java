package arc.mf.client;

import arc.mf.desktop.server.Session;
import arc.utils.UrlEncode;

/**
 * URLs on the server the session is signed in to.
 */
public class RemoteServerUrls {

	/**
	 * The link that gives the content shared by an identity token. Further query parameters can
	 * be appended with '&'.
	 */
	public static String shareUrl(String token) {
		return Session.baseUrl() + "/share?_token=" + UrlEncode.encode(token);
	}

}
