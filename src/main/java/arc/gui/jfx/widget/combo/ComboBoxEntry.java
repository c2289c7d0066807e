/*
 * Holds one combo box value with a label, an optional description and selection flags, plus a Text
 * graphic built at construction that shows the label, or the value's string when the label is
 * null, with the description as its tooltip. Identity for equals and hashCode rests on the label
 * alone.
 */
package arc.gui.jfx.widget.combo;

import arc.gui.jfx.widget.TooltipUtil;
import arc.utils.StringUtil;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.text.Text;

/**
 * Class to represent values in a ComboBox, as as-is list entries or as
 * checkboxes for multiple entry boxes.
 *
 * @param <T> the value type
 */
public class ComboBoxEntry<T> {

    /**
     * _listLabel starts equal to _label and only setListLabel changes it; toString, equals and
     * hashCode keep using _label.
     */
    private String _label;
    private String _listLabel;
    private T _value;
    private String _description;
    private boolean _isSelected;
    private boolean _isSelectable;
    private CheckBox _checkBox;
    private Node _graphic;

    /**
     * The label is taken from value.toString(), so value must not be null here.
     */
    public ComboBoxEntry(T value) {
        this(value.toString(), value, null);
    }

    public ComboBoxEntry(T value, String description) {
        this(value.toString(), value, description);
    }

    public ComboBoxEntry(String label, T value, String description) {
        this(label, value, description, true);
    }

    public ComboBoxEntry(String label, T value, String description, boolean isSelectable) {
        _label = label;
        _listLabel = label;
        _value = value;
        _description = description;
        _isSelectable = isSelectable;

        if (label == null) {
            _graphic = new Text(value.toString());
        } else {
            _graphic = new Text(label);
        }

        // TooltipUtil.install skips blank text and installs on the application thread, so the
        // tooltip may attach after construction returns.
        if (description != null) {
            TooltipUtil.install(_graphic, description);
        }
    }

    public boolean hasLabel() {
        if (_label == null) {
            return false;
        }
        return true;
    }

    public String label() {
        return _label;
    }

    public String listLabel() {
        return _listLabel;
    }

    public void setListLabel(String label) {
        _listLabel = label;
    }

    public T value() {
        return _value;
    }

    public String valueAsString() {
        if (_value == null) {
            return null;
        }
        return _value.toString();
    }

    public String description() {
        return _description;
    }

    @Override
    public String toString() {
        return label();
    }

    public boolean isSelected() {
        return _isSelected;
    }

    public void setSelected(boolean isSelected) {
        _isSelected = isSelected;
    }

    public boolean isSelectable() {
        return _isSelectable;
    }

    public void setSelectable(boolean isSelectable) {
        _isSelectable = isSelectable;
    }

    /**
     * Stays null until setCheckBox is called; the entry itself never creates one.
     */
    public CheckBox checkBox() {
        return _checkBox;
    }

    public void setCheckBox(CheckBox cb) {
        _checkBox = cb;
    }

    @Override
    public int hashCode() {
        // Entries without a label all share the hash Integer.MAX_VALUE, and entries with equal
        // labels share a hash, matching equals.
        if (_label == null) {
            return Integer.MAX_VALUE;
        } else {
            return _label.hashCode();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ComboBoxEntry)) {
            return false;
        }
        // Only labels are compared: two entries with the same label but different values are
        // equal.
        String l = ((ComboBoxEntry) obj).label();
        return StringUtil.equals(_label, l);
    }

    public Node graphic() {
        return _graphic;
    }

}
