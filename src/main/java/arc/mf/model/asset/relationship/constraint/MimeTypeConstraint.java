/*
 * Restricts a relationship to a source and a target MIME type, given directly or read from the
 * from and to children of a constrain element.
 */
package arc.mf.model.asset.relationship.constraint;

import arc.mf.model.type.MimeTypeRef;
import arc.xml.XmlDoc;

public class MimeTypeConstraint {

	private MimeTypeRef _from;
	private MimeTypeRef _to;

	public MimeTypeConstraint(MimeTypeRef from, MimeTypeRef to) {
		_from = from;
		_to = to;
	}

	public MimeTypeConstraint(XmlDoc.Element xe) throws Throwable {
		// A missing child passes null to MimeTypeRef unchecked.
		_from = new MimeTypeRef(xe.value("from"));
		_to = new MimeTypeRef(xe.value("to"));
	}

	public MimeTypeRef from() {
		return _from;
	}

	public MimeTypeRef to() {
		return _to;
	}

}
