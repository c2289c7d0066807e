/*
 * Checks asynchronously whether a field's name clashes with an existing asset in a fixed
 * namespace. A value equal to the field's initial value passes at once, with no server query.
 * Otherwise the handler receives the outcome once the existence check responds.
 */
package arc.mf.widgets.asset.forms;

import arc.gui.form.Field;
import arc.gui.form.FieldValidHandler;
import arc.gui.form.FieldValueValidator;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.object.ObjectMessageResponse;
import arc.utils.ObjectUtil;

public class UniqueAssetNameValidator implements FieldValueValidator<String> {
	
	private NamespaceRef _ns;
	
	public UniqueAssetNameValidator(NamespaceRef ns){
		_ns = ns;
	}

	@Override
	public void validate(final Field<String> f, final FieldValidHandler vh) throws Throwable  {
		String name = f.valueAsString();
		if(ObjectUtil.equals(name, f.initialValue())){
			vh.setValid();
			return;
		} 
		
		// The name is turned into a path within the namespace, so _ns must be non-null whenever
		// the value has changed.
		AssetRef.exists(_ns.pathFor(name), new ObjectMessageResponse<Boolean>(){

			@Override
			public void responded(Boolean exists) throws Throwable {
				if(exists){
					vh.setInvalid("An asset already exists with that name");
				}else{
					vh.setValid();
				}
				
			}});
	}

}
