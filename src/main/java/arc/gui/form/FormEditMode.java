package arc.gui.form;

/**
 * What a form is being used for: creating, updating or only showing values.
 */
public enum FormEditMode {
    CREATE, UPDATE, READ_ONLY
}
