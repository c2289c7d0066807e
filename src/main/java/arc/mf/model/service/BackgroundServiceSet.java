/*
 * Ordered set of background services, resolved as a whole through "service.background.describe"
 * with no arguments; each "task" element in the reply becomes one BackgroundService. No membership
 * service is named, and contains answers false for every entry.
 */
package arc.mf.model.service;

import arc.mf.object.OrderedSetRef;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

public class BackgroundServiceSet extends OrderedSetRef<BackgroundService> {

	/**
	 * Reply element names the parent set reads as members; public, static and non-final, so any
	 * caller can replace it.
	 */
	public static String[] OBJECT_NAMES = { "task" };

	// ==== Constructors ====
	public BackgroundServiceSet() {
		super();
	}

	// ==== Results adaptor methods ====
	@Override
	protected BackgroundService instantiate(XmlDoc.Element xe) throws Throwable {
		return new BackgroundService(xe);
	}

	@Override
	protected String[] objectElementNames() {
		return OBJECT_NAMES;
	}

	@Override
	protected String referentTypeName() {
		return "Background Service";
	}

	@Override
	public boolean canResolveEntireCollection() {
		// The whole collection is declared resolvable in one request, consistent with
		// resolveServiceArgs adding no start, size or count arguments.
		return true;
	}

	// ==== Membership service ====
	@Override
	protected String containsServiceName() {
		return null;
	}

	@Override
	protected void containsServiceArgs(XmlStringWriter w, BackgroundService entry) {
	}

	@Override
	protected boolean contains(XmlDoc.Element xe, BackgroundService entry) throws Throwable {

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
