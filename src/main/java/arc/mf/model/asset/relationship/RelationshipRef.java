/*
 * Pairs a relationship type with a target asset as an ObjectRef whose referent, a Related, is
 * built in the constructor. No service lookup is defined: the service name and the instantiated
 * referent are both null, and reset does nothing.
 */
package arc.mf.model.asset.relationship;

import arc.mf.model.asset.AssetRef;
import arc.mf.object.ObjectRef;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

public class RelationshipRef extends ObjectRef<Related> {
	public RelationshipRef(RelationshipTypeRef type, AssetRef asset) {
		super(new Related(type, asset));
	}

	public RelationshipTypeRef type() {
		return referent().type();
	}

	public AssetRef target() {
		return referent().asset();
	}

	@Override
	public void reset() {
	}

	@Override
	protected void resolveServiceArgs(XmlStringWriter w) throws Throwable {
	}

	@Override
	protected String resolveServiceName() {
		return null;
	}

	@Override
	protected Related instantiate(XmlDoc.Element xe) throws Throwable {
		return null;
	}

	@Override
	public String referentTypeName() {
		return "Relationship";
	}

	@Override
	public String idToString() {
		// Joins the type name and the target's id string, so type "composition" with a target id
		// string of "42" gives "composition->42".
		return type().name() + "->" + target().idToString();
	}
}
