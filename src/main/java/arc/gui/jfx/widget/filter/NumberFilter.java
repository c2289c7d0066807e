/*
 * Accepts or rejects single keystrokes for a numeric text field, judged against the text already
 * present. Digits pass unless a configured limit on integer or fractional digits is already
 * reached, and backspace always passes. A sign, a decimal point or an infinity letter passes only
 * under the rules below. The two shared instances differ only in whether a sign is accepted.
 */
package arc.gui.jfx.widget.filter;

public class NumberFilter implements KeyPressFilter {

    public static final NumberFilter SIGNED = new NumberFilter(true);
    public static final NumberFilter UNSIGNED = new NumberFilter(false);

    private boolean _signed;
    private int _nbIntegerDigits;
    private int _nbDecimalDigits;
    private boolean _allowInfinity;

    public NumberFilter(boolean signed) {

        _signed = signed;
        // Integer.MAX_VALUE is the "no limit" marker that allow tests before counting digits.
        _nbIntegerDigits = Integer.MAX_VALUE;
        _nbDecimalDigits = Integer.MAX_VALUE;
        _allowInfinity = true;
    }

    /**
     * Sets the number of digits before the decimal point. Default is NOT to manage this.
     * 
     * @param nb
     */
    public void setNumberIntegerDigits(int nb) {

        _nbIntegerDigits = nb;
    }

    /**
     * Sets the number of digits after the decimal point. Default is NOT to manage this.
     * 
     * @param nb
     */
    public void setNumberDecimalDigits(int nb) {

        _nbDecimalDigits = nb;
    }

    public void setAllowInfinity(boolean allowInfinity) {

        _allowInfinity = allowInfinity;
    }

    @Override
    public boolean allow(String value, char c) {

        if (Character.isDigit(c)) {
            if (value != null) {
                int didx = value.indexOf('.');
                if (didx == -1) {
                    // With no point present, every digit counts as an integer digit. For example,
                    // with a limit of 3, the text "123" refuses a fourth digit.
                    if (_nbIntegerDigits < Integer.MAX_VALUE && numberOfDigits(value, 0, value.length()) == _nbIntegerDigits) {
                        return false;
                    }
                }
                else {
                    // Once a point exists, only the digits after it are counted and the integer
                    // limit is not checked. For example, with 2 decimals, "4.25" refuses another
                    // digit.
                    if (_nbDecimalDigits < Integer.MAX_VALUE && numberOfDigits(value, didx + 1, value.length()) == _nbDecimalDigits) {
                        return false;
                    }
                }
            }
            return true;
        }

        switch (c) {
        case '\b':
            return true;
        case '+':
        case '-':
            if (!_signed) {
                return false;
            }
            // A sign is accepted only when value is null; any existing text, even an empty string,
            // refuses it.
            if (value == null) {
                return true;
            }
            return false;
        case '.':
            // A limit of zero decimals forbids the point entirely; otherwise at most one point is
            // allowed.
            if (_nbDecimalDigits == 0) {
                return false;
            }
            if (value != null && value.indexOf('.') != -1) {
                return false;
            }
            return true;
        case 'I':
        case 'i':
            if (!_allowInfinity) {
                return false;
            }
            // An infinity letter may start the text or follow a lone minus sign, as in "-I".
            if (value == null) {
                return true;
            }
            if (value.equals("-")) {
                return true;
            }
            return false;
        default:
            return false;
        }

    }

    private int numberOfDigits(String value, int start, int end) {

        int nb = 0;
        for (int i = start; i < end; i++) {
            if (Character.isDigit(value.charAt(i))) {
                nb++;
            }
        }
        return nb;
    }

}
