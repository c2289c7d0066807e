/*
 * Contract that numeric entry widgets such as NumberBox fulfil, so forms can read and write the
 * entry and hook focus, change and enter-to-submit behaviour. NumberBox takes setVisible and
 * selectAll from its TextField superclass.
 */
package arc.gui.jfx.widget.input;

import arc.gui.jfx.form.item.FormSubmitOnEnter;

import javafx.beans.value.ChangeListener;
import javafx.scene.Node;

public interface NumericInput {

    public void setEnabled(boolean enabled);

    public void setVisible(boolean visible);

    public String stringValue();

    public Object doubleOrSymbolicValue();

    public Double doubleValue();

    public void setValue(double value);

    public void setValue(String value);

    public void addFocusHandler(ChangeListener<Boolean> focusHandler);

    public void enableValueMonitoring();

    public boolean monitoredValueChanged();

    public void addChangeListener(NumericInputChangeListener listener);

    public void setFocus(boolean focus);

    public void selectAll();

    public void setFormSumbitOnEnter(FormSubmitOnEnter fse);

    public Node widgetForStyling();
}
