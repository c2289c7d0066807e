/*
 * Refers to one entity inside an asset model by the model's reference plus an unqualified type
 * name. When resolved, it calls "asset.model.describe" with the qualified model:type name and the
 * template format, and builds the entity from the entity element of the reply.
 */
package arc.mf.model.asset.model;

import arc.mf.object.ObjectRef;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

public class AssetModelEntityRef extends ObjectRef<AssetModelEntity>
{
    private AssetModelRef _model;

    private String _type;

	public AssetModelEntityRef(AssetModelRef model, String type) {
		_model = model;
		_type = type;
		// The prefix is removed only when it names this same model. With model "m", "m:sample"
		// becomes "sample", but "x:sample" is kept whole.
		if (type.startsWith(_model.name()+":")) {
			int idx = type.indexOf(':');
			_type = type.substring(idx+1);
		}

	}

    public AssetModelEntityRef(String qualifiedType)
    {
        int idx = qualifiedType.indexOf(':');
        // With no colon the whole string becomes both model name and type, so "sample" gives model
        // "sample" and type "sample".
        if (idx==-1) {
            // no model name
            _model = new AssetModelRef(qualifiedType);
            _type = qualifiedType;
        }
        else {
            _model = new AssetModelRef(qualifiedType.substring(0, idx));
            _type = qualifiedType.substring(idx + 1);
        }
    }

    public AssetModelRef model()
    {
        return _model;
    }

  public String type(){
    return _type;
  }
  
  /*
   * The type qualified by the model name, as model:type.
   */
  public String qualifiedType(){
      return model().name() + ":"+ type();
  }
  
    @Override
    protected void resolveServiceArgs(XmlStringWriter w) throws Throwable {
        w.add("name", qualifiedType());
        w.add("format", "template");
    }

    @Override
    protected String resolveServiceName() {
        return "asset.model.describe";
    }

    @Override
    protected AssetModelEntity instantiate(XmlDoc.Element xe) throws Throwable {
        // The new entity shares this reference's model object.
        return new AssetModelEntity(_model, xe.element("entity"));
    }

    @Override
    public String referentTypeName() {
        return "Asset Model Entity";
    }

    @Override
    public String idToString() {
        return type();
    }

    @Override
    public String toString() {
        return type();
    }

}
