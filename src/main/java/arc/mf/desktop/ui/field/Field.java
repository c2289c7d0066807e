/*
 * Abstract JavaFX text field whose subclasses decide through hasValue whether input is present.
 */
package arc.mf.desktop.ui.field;

public abstract class Field extends javafx.scene.control.TextField {

    public abstract boolean hasValue();

}
