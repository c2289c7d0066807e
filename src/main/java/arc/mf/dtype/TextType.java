/*
 * Defines a text data type whose minimum and maximum length, 0 and Integer.MAX_VALUE by default,
 * can be set, and whose validation reports every value valid.
 */
package arc.mf.dtype;

import arc.mf.expr.Operator;

import java.util.List;

public class TextType extends DataType {

    public static final String TYPE_NAME = "text";

    public static final TextType DEFAULT = new TextType();

    private int _minLength = 0;

    private int _maxLength = Integer.MAX_VALUE;

    public TextType() {
        super(TYPE_NAME);
    }

    public int minLength() {
        return _minLength;
    }

    public void setMinLength(int min) {
        _minLength = min;
        markModified();
    }

    public int maxLength() {
        return _maxLength;
    }

    public void setMaxLength(int max) {
        _maxLength = max;
        markModified();
    }

    public void validate(Object value, ValidationHandler vh) throws Throwable {
        vh.valid(value);
    }

    public boolean isTextType() {
        return true;
    }

    /**
     * Returns null rather than a list, so this type offers callers no operators.
     */
    public List<Operator> operators() {
        return null;
    }
}
