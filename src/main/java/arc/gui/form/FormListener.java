package arc.gui.form;

/**
 * Told of changes to a form's values and item states, and around its rendering.
 */
public interface FormListener {

    public void formValuesUpdated(Form f) throws Throwable;

    public void formStateUpdated(Form f, FormItem.Property p);

    public void rendering(Form f);

    public void rendered(Form f);
}
