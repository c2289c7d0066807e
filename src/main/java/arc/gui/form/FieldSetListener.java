/*
 * Receives structural and value events from a FieldSet; s is the set where the change happened,
 * even when the event is relayed upward.
 */
package arc.gui.form;

public interface FieldSetListener {
    void addedField(FieldSet s, FormItem f, int idx, boolean lastEdit) throws Throwable;

    void removedField(FieldSet s, FormItem f, int idx, boolean lastEdit) throws Throwable;

    void updatedFields(FieldSet s);

    void updatedFieldValue(FieldSet s, FormItem f) throws Throwable;

    void updatedFieldState(FieldSet s, FormItem f, FormItem.Property p);
}
