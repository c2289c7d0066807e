/*
 * Describes a form field's name, data type and allowed number of occurrences, and keeps a live
 * count of the Field objects built on it. Field's constructor raises the count and Field.removed
 * lowers it, and canAddItem and canRemoveItem compare that count with the bounds.
 */
package arc.gui.form;

import arc.mf.dtype.DataType;
import arc.utils.StringUtil;

import java.util.List;
import java.util.Vector;

public class FieldDefinition {

    private DataType _type;
    private String _name;
    private String _displayName;
    private String _description;
    private String _helpText;
    private int _minOccurs;
    private int _maxOccurs;
    /**
     * Number of live Field instances using this definition; starts at zero.
     */
    private int _nb;
    private List<FieldDefinitionListener> _listeners;

    public FieldDefinition(String name, DataType type, String description, String helpText, int minOccurs, int maxOccurs) {

        this(null, name, type, description, helpText, minOccurs, maxOccurs);
    }

    public FieldDefinition(String displayName, String name, DataType type, String description, String helpText, int minOccurs, int maxOccurs) {

        // An empty or null display name falls back to the name.
        _displayName = StringUtil.isEmptyOrNull(displayName) ? name : displayName;
        _name = name;
        _type = type;
        _description = description;
        _helpText = helpText;
        _minOccurs = minOccurs;
        _maxOccurs = maxOccurs;
        _nb = 0;
        _listeners = null;
    }

    /**
     * Has no name, so a Field using it saves its value as the element's own value. Its minOccurs
     * of 1 makes it mandatory.
     */
    public FieldDefinition(DataType type) {

        this(null, null, type, null, null, 1, 1);
    }

    public String name() {

        return _name;
    }

    public String displayName() {

        return _displayName;
    }

    public boolean hasType() {

        if (_type == null) {
            return false;
        }
        return true;
    }

    public DataType type() {

        return _type;
    }

    public String description() {

        return _description;
    }

    public String helpText() {

        return _helpText;
    }

    public int minOccurs() {

        return _minOccurs;
    }

    public int maxOccurs() {

        return _maxOccurs;
    }

    /**
     * The copy starts with an occurrence count of zero and no listeners.
     */
    public FieldDefinition copyOf() {

        return new FieldDefinition(_name, _type, _description, _helpText, _minOccurs, _maxOccurs);
    }

    public int nbOfOccurrences() {

        return _nb;
    }

    /*
       If the number of occurrence is fixed then {@link #canRemoveItem} and {@link #canAddItem}
       which return dynamic values depending on the number of actual occurrence should always
       return {@code false}.
    */
    public boolean fixedNumberOfOccurrences() {
        if (minOccurs() == maxOccurs()) {
            return true;
        }
        return false;
    }

    /**
     * A single occurrence can never be removed, whatever minOccurs is. For example, min 0 with a
     * count of 1 gives false, while min 1 with a count of 3 gives true.
     */
    public boolean canRemoveItem() {

        int nbc = nbOfOccurrences();
        if (nbc == 1) {
            return false;
        }
        if (nbc > minOccurs()) {
            return true;
        }
        return false;
    }

    /**
     * For example, max 3 with a count of 2 gives true, and with a count of 3 gives false.
     */
    public boolean canAddItem() {

        if (nbOfOccurrences() < maxOccurs()) {
            return true;
        }
        return false;
    }

    public void addListener(FieldDefinitionListener l) {

        if (_listeners == null) {
            _listeners = new Vector<>();
        }
        _listeners.add(l);
    }

    protected void incOccurences() {

        _nb++;
    }

    protected void decOccurences() {

        _nb--;
    }

    /**
     * Any minOccurs above zero makes the field mandatory.
     */
    public boolean mandatory() {

        if (minOccurs() > 0) {
            return true;
        }
        return false;
    }

}
