/*
 * Identifier data type: a string that starts with a letter or underscore, followed by letters,
 * digits, '_', '-' or '.', with a length inside an inclusive minimum and maximum. validate
 * combines the static character check with the length bounds. saveRestrictions writes only bounds
 * that differ from the defaults of 1 and Integer.MAX_VALUE. Only equality and inequality operators
 * are offered.
 */
package arc.mf.dtype;

import arc.mf.expr.Operator;
import arc.mf.expr.StandardOperators;
import arc.utils.ListUtil;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.List;

public class IdentifierType extends DataType {

    public static final String TYPE_NAME = "identifier";

    /**
     * Shared instance with display length 10 and the default length bounds.
     */
    public static final IdentifierType DEFAULT = new IdentifierType();

    public static final List<Operator> OPERATORS = ListUtil
            .list(StandardOperators.EQUALS, StandardOperators.NOT_EQUALS);

    private int _minLength;

    private int _maxLength;
    /**
     * Width used for display only. It plays no part in validation, and the XML constructor always
     * sets it to 10.
     */
    private int _displayLength;

    public IdentifierType() {
        this(10);
    }

    public IdentifierType(int displayLength) {
        super(TYPE_NAME);
        _displayLength = displayLength;
        _minLength = 1;
        _maxLength = Integer.MAX_VALUE;
    }

    public IdentifierType(XmlDoc.Element xe) throws Throwable {
        super(TYPE_NAME);
        _displayLength = 10;
        // Missing elements give the defaults 1 and Integer.MAX_VALUE, the same values
        // saveRestrictions leaves out, so a save and reload gives back the same bounds.
        _minLength = xe.intValue(xpath(name(), "min-length"), 1);
        _maxLength = xe.intValue(xpath(name(), "max-length"),
                Integer.MAX_VALUE);
    }

    public int minLength() {
        return _minLength;
    }

    public int maxLength() {
        return _maxLength;
    }

    public int displayLength() {
        return _displayLength;
    }

    @Override
    public void validate(Object v, ValidationHandler vh) throws Throwable {
        // The character rules and length restrictions are checked. A null v throws NullPointerException.
        if (valid(v.toString(), false) && v.toString().length() >= _minLength
                && v.toString().length() <= _maxLength) {
            vh.valid(v);
        } else {
            vh.invalid(v,
                    "Expected identifier of the form [a-z,A-Z,_] followed by an number of [a-z,A-Z,0-9,_,-,.] Found: "
                            + v.toString());
        }
    }

    /**
     * An empty string passes this check because the loop never runs; validate rejects it only
     * through the minimum length. With allowNamespaceSeparator set, a single ':' is allowed after
     * the first character, so "ns:name" passes but "ns:a:b" and ":a" fail.
     */
    public static boolean valid(String v, boolean allowNamespaceSeparator) {
        if (v == null) {
            return false;
        }
        boolean foundNsSep = false;
        for (int i = 0; i < v.length(); i++) {
            char ch = v.charAt(i);
            if (i == 0) {
              if (!isValidLeadingCharacter(ch)) {
                return false;
              }
            } else {
              if (ch == ':') {
                  if (!allowNamespaceSeparator) {
                      return false;
                  }
                  if (foundNsSep) {
                      return false;
                  }
                  foundNsSep = true;
              } else {
                  // The namespace separator is handled above, so ':' never reaches this character
                  // check.
                  if (!isValid(v.charAt(i))) {
                      return false;
                  }
              }
            }
        }
        return true;
    }

    /**
     * Check that the character is a letter or '_'.
     * @param ch the character to be checked
     */
    public static boolean isValidLeadingCharacter(char ch) {
        if (!Unicode.isLetter(ch) && ch != '_') {
            return false;
        }
        return true;
    }

    /**
     * Check that the character is a letter, a digit or one of [_,-,.]
     * @param ch the character to be checked
     */
    public static boolean isValid(char ch) {
        if (!Unicode.isLetter(ch) && !Character.isDigit(ch) && ch != '_'
                && ch != '-' && ch != '.') {
            return false;
        }
        return true;
    }

    @Override
    public void saveRestrictions(XmlWriter w) throws Throwable {
        if (_minLength == 1 && _maxLength == Integer.MAX_VALUE) {
            return;
        }
        w.push("restriction", new String[] { "base", TYPE_NAME });
        if (_minLength != 1) {
            w.add("min-length", _minLength);
        }
        if (_maxLength != Integer.MAX_VALUE) {
            w.add("max-length", _maxLength);
        }
        w.pop();
    }

    @Override
    public List<Operator> operators() {
        return OPERATORS;
    }
}
