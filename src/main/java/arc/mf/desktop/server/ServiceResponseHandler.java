/*
 * Receives a service call's reply or failure; a true result from failed marks the error as handled
 * so Session does not rethrow it.
 */
package arc.mf.desktop.server;

import arc.xml.XmlDoc;

public interface ServiceResponseHandler {

	public void response(XmlDoc.Element re) throws Throwable;

	public boolean failed(Throwable t);

}
