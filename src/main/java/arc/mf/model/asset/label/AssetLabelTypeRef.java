/*
 * References a label type by name and resolves it through asset.label.type.describe into an
 * AssetLabelType. The name is sent as the label argument and also serves as the id text and the
 * string form.
 */
package arc.mf.model.asset.label;

import arc.mf.object.ObjectRef;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

public class AssetLabelTypeRef extends ObjectRef<AssetLabelType> {

	/**
	 * A reserved label name that isLatest tests for.
	 */
	public static final String LATEST = "LATEST";

	private String _name;
	private String _description;

	public AssetLabelTypeRef(String name) {
		_name = name;
		_description = null;
	}

	/**
	 * Only this constructor sets a description; the string constructor leaves it null.
	 */
	public AssetLabelTypeRef(XmlDoc.Element le) throws Throwable {
		_name = le.value();
		_description = le.value("description");
	}

	public String name() {
		return _name;
	}

	public String description() {
		return _description;
	}

	public boolean isLatest() {
		// An exact, case-sensitive match against LATEST.
		if (_name.equals(LATEST)) {
			return true;
		}
		return false;
	}

	@Override
	protected void resolveServiceArgs(XmlStringWriter w) throws Throwable {
		w.add("label", _name);
	}

	@Override
	protected String resolveServiceName() {
		return "asset.label.type.describe";
	}

	@Override
	protected AssetLabelType instantiate(XmlDoc.Element xe) throws Throwable {
		return new AssetLabelType(xe);
	}

	@Override
	public String referentTypeName() {
		return "Label";
	}

	@Override
	public String idToString() {
		return name();
	}

	public String toString() {
		return name();
	}
}
