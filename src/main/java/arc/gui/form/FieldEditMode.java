package arc.gui.form;

/**
 * When a field may be edited, given the mode of its form.
 */
public enum FieldEditMode {
    READ_ONLY, EDITABLE_IF_CREATE, EDITABLE_IF_CREATE_OR_UPDATE;

    public boolean isReadOnly(FormEditMode mode) {
        switch (this) {
        case EDITABLE_IF_CREATE:
            return mode != FormEditMode.CREATE;
        case EDITABLE_IF_CREATE_OR_UPDATE:
            return mode == FormEditMode.READ_ONLY;
        default:
            return true;
        }
    }
}
