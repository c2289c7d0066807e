/*
 * Checks a field's value and reports the outcome through the given FieldValidHandler.
 */
package arc.gui.form;

public interface FieldValueValidator<T> {
    void validate(Field<T> field, FieldValidHandler vh) throws Throwable;
}
