/*
 * Ordered set of references to background services. It reads "task" elements from
 * "service.background.describe" like the plain service set, but wraps each in an already-resolved
 * BackgroundServiceRef. Membership service and contains behave as in that set.
 */
package arc.mf.model.service;

import arc.mf.object.OrderedSetRef;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

public class BackgroundServiceSetRef extends OrderedSetRef<BackgroundServiceRef> {

	public static String[] OBJECT_NAMES = { "task" };

	// ==== Constructors ====
	public BackgroundServiceSetRef() {
		super();
	}

	// ==== Results adaptor methods ====
	@Override
	protected BackgroundServiceRef instantiate(XmlDoc.Element xe) throws Throwable {
		// Building the service first means each reference is resolved on creation and takes its id
		// from the parsed task, so no second describe call is needed.
		return new BackgroundServiceRef(new BackgroundService(xe));
	}

	@Override
	protected String[] objectElementNames() {
		return OBJECT_NAMES;
	}

	@Override
	protected String referentTypeName() {
		return "Background Service";
	}


	// ==== Membership service ====
	@Override
	protected String containsServiceName() {
		return null;
	}

	@Override
	protected void containsServiceArgs(XmlStringWriter w, BackgroundServiceRef entry) {
	}

	@Override
	protected boolean contains(XmlDoc.Element xe, BackgroundServiceRef entry) throws Throwable {

		return false;
	}

	// ==== Retrieval service ====
	@Override
	protected String resolveServiceName() {

		return "service.background.describe";
	}

	@Override
	protected void resolveServiceArgs(XmlStringWriter w, long start, int size, boolean count) {
	}
}
