package arc.gui.form;

/**
 * The purpose of the FormFactory is to provide the methods
 * that create the gui representations of Forms and
 * Form Items.
 * 
 * This factory can either be used as is - using the mainFactory
 * FormFactoryImpl - or by setting a different default
 * FormFactoryImpl.
 * 
 * This must be done before any Forms are created/rendered.
 * 
 *
 */
public class FormFactory {

	
	/**
	 * Built-in factory, used whenever no override has been set.
	 */
	private static FormFactoryImpl _mainFactory = new arc.gui.jfx.form.FormFactory();
	private static FormFactoryImpl _f = null;
	
	public static void setDefaultFactory(FormFactoryImpl f){
		// Passing null restores the built-in factory. Forms rendered earlier keep the GUI they
		// already built.
		_f = f;
	}
	
	public static FormFactoryImpl factory(){		
		if(_f == null){
			return _mainFactory;
		} 
		
		return _f;
	}
	
}
