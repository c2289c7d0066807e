package arc.mf.dtype.value;

import arc.mf.dtype.DataType;

/**
 * The result of converting a value that the data type does not accept, with the reason if known.
 * Its string form is the value as given.
 */
public class Invalid {

    private Object _value;
    private String _reason;

    public Invalid(DataType type, Object value) {
        this(type, value, null);
    }

    public Invalid(DataType type, Object value, String reason) {
        _value = value;
        _reason = reason;
    }

    public String reason() {
        return _reason;
    }

    @Override
    public String toString() {
        return String.valueOf(_value);
    }

}
