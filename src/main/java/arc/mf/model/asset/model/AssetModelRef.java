/*
 * Refers to an asset model by name and an optional description. It can be built from a loaded
 * model or from a name alone. When resolved, it calls "asset.model.describe" with that name in
 * template format and builds the model from the reply's model element.
 */
package arc.mf.model.asset.model;

import arc.mf.object.ObjectRef;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

public class AssetModelRef extends ObjectRef<AssetModel>
{
    private String _name;

    private String _desc;

    /**
     * Passes the loaded model to the superclass and keeps copies of its name and description.
     */
    public AssetModelRef(AssetModel m) {
        super(m);
        _name = m.name();
        _desc = m.description();
	}

    public AssetModelRef(String name) {
        _name = name;
        _desc = null;
    }

    public AssetModelRef(String name, String description) {
        _name = name;
        _desc = description;
    }

    public String name() {
        return _name;
    }

	public String description() {
		return _desc;
	}

    @Override
    protected void resolveServiceArgs(XmlStringWriter w) throws Throwable {
        w.add("name", _name);
        w.add("format", "template");
    }

    @Override
    protected String resolveServiceName() {
        return "asset.model.describe";
    }

    @Override
    protected AssetModel instantiate(XmlDoc.Element xe) throws Throwable {
        // A missing reply or a reply without a model element gives null instead of an exception.
        if (xe==null) {
            return null;
        }
        XmlDoc.Element me = xe.element("model");
        if (me==null)
        {
            return null;
        }
        return new AssetModel(me);
    }

    @Override
    public String referentTypeName() {
        return "Asset Model";
    }

    @Override
    public String idToString() {
        return name();
    }

    @Override
    public String toString() {
        return _name;
    }

}
