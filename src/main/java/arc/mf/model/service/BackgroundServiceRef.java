/*
 * Reference to a background service by its numeric id, resolved through
 * "service.background.describe" with the id as its only argument.
 */
package arc.mf.model.service;

import arc.mf.object.ObjectRef;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

public class BackgroundServiceRef extends ObjectRef<BackgroundService> {

	private long _id;

	// ==== Constructors ====
	public BackgroundServiceRef(long id) {
		super();
		_id = id;
	}

	/**
	 * Wraps an already-resolved service, and takes its id.
	 */
	public BackgroundServiceRef(BackgroundService bs) {
		super(bs);
		_id = bs.id();
	}

	public long id() {
		return _id;
	}

	@Override
	protected void resolveServiceArgs(XmlStringWriter w) throws Throwable {
		w.add("id", _id);
	}

	@Override
	protected String resolveServiceName() {
		return "service.background.describe";
	}

	@Override
	protected BackgroundService instantiate(XmlDoc.Element xe) throws Throwable {
		return new BackgroundService(xe);
	}

	@Override
	public String referentTypeName() {
		return ("Background Service");
	}

	@Override
	public String idToString() {
		// The numeric id, as text, is the reference's identity string.
		return String.valueOf(id());
	}
}
