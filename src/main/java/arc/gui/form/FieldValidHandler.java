/*
 * Callback a validator uses to mark a field valid, or invalid with a reason.
 */
package arc.gui.form;

public interface FieldValidHandler {
    void setValid() throws Throwable;
    
    void setInvalid(String reason) throws Throwable;
}
