/*
 * Builds a three-field form for an asset's name, MIME type and description, prefilled from an
 * existing asset when one is given. The name field asks UniqueAssetNameValidator to reject names
 * already used in the namespace. The form is registered with the base class, so its validity
 * decides this component's validity.
 */
package arc.mf.widgets.asset.forms;

import arc.gui.ValidatedInterfaceComponent;
import arc.gui.form.Field;
import arc.gui.form.Form;
import arc.mf.dtype.StringType;
import arc.mf.dtype.TextType;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.model.AssetModelEntity;
import arc.mf.model.asset.namespace.NamespaceRef;

import javafx.scene.Node;

public class AssetNameEtcForm extends ValidatedInterfaceComponent {
	
	
	private NamespaceRef _ns;
	private Field<String> _name;
	private Field<String> _type;
	private Field<String> _description;
	
	private Form _form;
	
	public AssetNameEtcForm(NamespaceRef ns, Asset a, boolean fileImport, AssetModelEntity me) throws Throwable {
		// An existing asset's namespace takes precedence over the one passed in, so the uniqueness
		// check looks where that asset lives.
		_ns = a == null ? ns : a.namespace();
		String nd = "The name of the asset";
		if (fileImport) {
			nd += ". Only meaningful when importing a single file or packaged as a single archive.";
		} else if (me != null) {
			nd += ". Required when being added to a model.";
		}
		// The fourth argument is 1 only when adding to a model without a file import, matching the
		// description chosen above; otherwise it is 0.
		_name  = new Field<String>("Name",new StringType(20), nd, me != null && !fileImport ? 1 : 0, 1);
		_name.addValueValidator(new UniqueAssetNameValidator(_ns));
		_type = new Field<String>("Type",new StringType(20), "An explicit MIME type for each asset. If not specified, then the server will ascertain the type.", 0, 1);
		_description = new Field<String>("Description", TextType.DEFAULT, "Arbitrary description for each asset.", 0, 1);
		_form = new Form();
		_form.add(_name);
		_form.add(_type);
		_form.add(_description);
		if(a != null){
			// Recording the current name as the initial value lets the validator accept an
			// unchanged name without asking the server.
			_name.setInitialValue(a.name());
			if (a.type() != null) {
				_type.setInitialValue(a.type().type());
			}
			_description.setInitialValue(a.description());
		}
		super.addMustBeValid(_form);
	}
	
	public boolean nameHasSomeValue(){
		return _name.hasSomeValue();
	}
	
	public String name(){
		return _name.valueAsString();
	}
	
	/**
	 * Sets the current value, not the initial value, so the uniqueness validator still checks this
	 * name against existing assets.
	 */
	public void setInitialName(String name) throws Throwable{
		_name.setValue(name);
	}
	
	public void setNameVisible(boolean visible){
		_name.setVisible(visible);
	}
	
	public String type(){
		return _type.valueAsString();
	}
	
	public String description(){
		return _description.valueAsString();
	}
	
	

	@Override
	public Node gui() throws Throwable {
		return _form.gui();
	}

}
