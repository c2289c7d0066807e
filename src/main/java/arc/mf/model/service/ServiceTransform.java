/*
 * Converts a service reply element and its outputs into a typed result.
 */
package arc.mf.model.service;

import arc.mf.client.ServerClient;
import arc.xml.XmlDoc;

import java.util.List;

public interface ServiceTransform<T> {

	T transform(XmlDoc.Element se,List<ServerClient.Output> outputs) throws Throwable;

}
