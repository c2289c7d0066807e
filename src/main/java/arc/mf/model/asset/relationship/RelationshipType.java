/*
 * Holds a relationship type definition parsed from a type element. The name comes from the element
 * text and the primary flag and maximum from its attributes. An optional inverse child is wrapped
 * as a RelationshipTypeRef, and an optional constrain child becomes a MimeTypeConstraint.
 */
package arc.mf.model.asset.relationship;

import arc.mf.model.asset.relationship.constraint.MimeTypeConstraint;
import arc.xml.XmlDoc;

public class RelationshipType {

	/*
	 * <type primary="true" maximum="1">composition</type> <inverse>part-of</inverse>
	 * <constrain> <from>application/pdf</from> <to>image/jpeg</to> </constrain>
	 */
	private String _name;
	private boolean _primary;
	private int _maxCard;
	private RelationshipTypeRef _inverse;
	private MimeTypeConstraint _constraint;

	protected RelationshipType(XmlDoc.Element xe) throws Throwable {
		_name = xe.value();
		_primary = xe.booleanValue("@primary");
		_maxCard = xe.intValue("@maximum");

		String inv = xe.value("inverse");
		// A missing inverse or constrain child leaves that field null, so callers of inverse() and
		// constraint() must check for null.
		if (inv == null) {
			_inverse = null;
		} else {
			_inverse = new RelationshipTypeRef(inv);
		}

		XmlDoc.Element ce = xe.element("constrain");
		if (ce == null) {
			_constraint = null;
		} else {
			_constraint = new MimeTypeConstraint(ce);
		}
	}

	public String name() {
		return _name;
	}

	public boolean primary() {
		return _primary;
	}

	public int maxOccurs() {
		return _maxCard;
	}

	public RelationshipTypeRef inverse() {
		return _inverse;
	}

	public MimeTypeConstraint constraint() {
		return _constraint;
	}
}
