package arc.gui.form;

import arc.mf.dtype.DataType;

import javafx.scene.Node;

/**
 * Allows you to define your own factory that can override
 * the creation of the FormItem and Form that will be rendered.
 * 
 *
 */
public interface FormFactoryImpl {
	
	/**
	 * Called by Form on every render, to build the node placed in the form's content pane.
	 */
	public Node createFormGUI(Form form) throws Throwable;
	public void addFormItem(DataType type, arc.gui.jfx.form.item.FormItem item);
}
