/*
 * Turns a service list reply into ServiceRef objects, one for each "service" element, carrying
 * name, label, description and access flag.
 */
package arc.mf.model.service;

import arc.mf.client.ServerClient;
import arc.utils.Transformer;
import arc.xml.XmlDoc;

import java.util.List;

public class ServiceRefTransform implements ServiceTransform<List<ServiceRef>> {

	public static ServiceRefTransform DEFAULT = new ServiceRefTransform();

	@Override
	public List<ServiceRef> transform(XmlDoc.Element se,List<ServerClient.Output> outputs) throws Throwable {

		return se.elements("service", new Transformer<XmlDoc.Element, ServiceRef>() {
			@Override
			public ServiceRef transform(XmlDoc.Element se) throws Throwable {

				// A missing access attribute becomes false, so such a ref reports it cannot
				// execute instead of asking its token.
				return new ServiceRef(se.value("@name"),se.value("label"),se.value("description"),se.booleanValue("@access", false));

			}
		});
	}

}
