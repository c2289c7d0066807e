/*
 * Holds a process-wide count of concurrent import server requests, and initialise loads it from
 * the server. initialise calls application.property.get for the property in app "dataspace" with
 * ifexists set. The returned Future finishes after the transform has stored the property's integer
 * value, or -1 when the value is missing.
 */
package arc.mf.widgets.asset.importers;

import arc.mf.client.ServerClient;
import arc.mf.client.future.Future;
import arc.mf.model.service.ServiceRef;
import arc.mf.model.service.ServiceTransform;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.util.List;

public class ImportSettings {

	
	private static final String CONCURRENT_IMPORT_REQUESTS = "concurrent.import.requests";
	
	/**
	 * -1 means the value has not been loaded, or the server returned no usable value.
	 */
	private static int _nbsr = -1;

	public static int numberServerRequests() {
		return _nbsr;
	}

	public static void setNumberServerRequests(int nbsr) {
		_nbsr = nbsr;
	}

	public static Future<Void> initialise() throws Throwable {
		
		XmlStringWriter w = new XmlStringWriter();
		w.add("property", new String[]{"app", "dataspace", "ifexists", "true"}, CONCURRENT_IMPORT_REQUESTS);
	
		return new ServiceRef("application.property.get")
				.call(w.document(), new ServiceTransform<Void>() {

					@Override
					public Void transform(XmlDoc.Element xe, List<ServerClient.Output> outputs) throws Throwable {
						List<XmlDoc.Element> properties = xe.elements("property");
						if(properties != null) {
							for(XmlDoc.Element property : properties) {
								String name = property.value("@name");
								// Property names are compared case-insensitively, and if several
								// match, the last one wins.
								if(name.equalsIgnoreCase(CONCURRENT_IMPORT_REQUESTS)){
									ImportSettings.setNumberServerRequests(property.intValue(null, -1));
								}
							}
						}
						return null;
					}
		});
	}
}
