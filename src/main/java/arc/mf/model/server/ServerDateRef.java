/*
 * Resolves a ServerDate through the parent reference class, which asks the server's "server.date"
 * service and builds the result from the reply XML; the service takes no arguments, and the
 * reference has no identifier.
 */
package arc.mf.model.server;

import arc.mf.object.ObjectRef;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

public class ServerDateRef extends ObjectRef<ServerDate> {

	public ServerDateRef() {
		super();
	}

	@Override
	protected void resolveServiceArgs(XmlStringWriter w) throws Throwable {
		// nothing to add
	}

	@Override
	protected String resolveServiceName() {
		return "server.date";
	}

	@Override
	protected ServerDate instantiate(XmlDoc.Element xe) throws Throwable {
		return new ServerDate(xe);
	}

	@Override
	public String referentTypeName() {
		return "ServerDate";
	}

	@Override
	public String idToString() {
		return null;
	}

}
