/*
 * Names a relationship type, optionally linked to an inverse type whose own inverse is always left
 * null.
 */
package arc.mf.model.asset.relationship;

import arc.xml.XmlDoc;

public class RelationshipTypeRef {

	private String _name;
	private RelationshipTypeRef _inverse;

	public RelationshipTypeRef(String name) {
		_name = name;
		_inverse = null;
	}

	/**
	 * Unlike RelationshipType, this reads the inverse from an inverse attribute rather than from a
	 * child element.
	 */
	protected RelationshipTypeRef(XmlDoc.Element xe) throws Throwable {
		_name = xe.value();
		String inv = xe.value("@inverse");
		if (inv == null) {
			_inverse = null;
		} else {
			_inverse = new RelationshipTypeRef(inv);
		}
	}

	public String name() {
		return _name;
	}

	/**
	 * True exactly when an inverse name was present at construction.
	 */
	public boolean haveInverse() {
		if (_inverse == null) {
			return false;
		} else {
			return true;
		}
	}

	public RelationshipTypeRef inverse() {
		return _inverse;
	}

	@Override
	public String toString() {
		return name();
	}
}
