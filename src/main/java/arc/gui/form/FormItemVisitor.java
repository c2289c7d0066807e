/*
 * Receives form items one at a time through visit.
 */
package arc.gui.form;

public interface FormItemVisitor {

    public void visit(FormItem fi);
}
