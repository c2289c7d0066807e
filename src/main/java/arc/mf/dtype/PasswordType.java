package arc.mf.dtype;

import arc.mf.expr.Operator;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.List;

/**
 * A data type that represents text passwords. Values may be restricted
 * to a minimum and maximum number of characters.
 */
public class PasswordType extends DataType {
	
	public static final int MIN_LENGTH = 1;
	
	/**
	 * Integer.MAX_VALUE stands for no upper limit.
	 */
	public static final int MAX_LENGTH = Integer.MAX_VALUE;
	
	public static final int DEFAULT_DISPLAY_LENGTH = 20;
	
	public static final String TYPE_NAME = "password";
	
	/**
	 * The default instance for password.
	 */
	
	public static final PasswordType DEFAULT = new PasswordType();
	
	private int _minLength;

	private int _maxLength;

	private int _displayLength;

	public PasswordType() {
		this(MIN_LENGTH, MAX_LENGTH, DEFAULT_DISPLAY_LENGTH);
	}
	
	public PasswordType(int display) {
		this(MIN_LENGTH, MAX_LENGTH, display);
	}

	public PasswordType(int min, int max, int display) {
		super(TYPE_NAME);
		_minLength = min;
		_maxLength = max;
		_displayLength = display;
	}

	/**
	 * Build the type from XML parsing the restrictions.
	 * 
	 * @param xe
	 *            The element containing the restriction XML.
	 */
	public PasswordType(XmlDoc.Element xe) throws Throwable {
		super(TYPE_NAME);
		_minLength = xe.intValue(xpath(name(), "min-length"), MIN_LENGTH);
		_maxLength = xe.intValue(xpath(name(), "max-length"), MAX_LENGTH);
		// Display length is never written by saveRestrictions, so a type built from XML always
		// gets the default.
		_displayLength = DEFAULT_DISPLAY_LENGTH;
	}
	
	/**
	 * @return The minimum number of characters the password must contain.
	 */

	public int minLength() {
		return _minLength;
	}
	
	/**
	 * @param min The minimum number of characters the password must contain.
	 */

	public void setMinLength(int min) {
		_minLength = min;
		markModified();
	}
	
	/**
	 * @return The maximum number of characters which may be in the password.
	 */

	public int maxLength() {
		return _maxLength;
	}
	
	/**
	 * @param max The maximum number of characters allowed to be in the password.
	 */

	public void setMaxLength(int max) {
		_maxLength = max;
		markModified();
	}
	
	/**
	 * @return The number of characters which should be used when displaying a string.
	 */

	public int displayLength() {
		return _displayLength;
	}
	
	/**
	 * @param length The number of characters which should be used when displaying a string.
	 */

	public void setDisplayLength(int length) {
		_displayLength = length;
		markModified();
	}
	
	/**
	 * Returns any helpful information.
	 * @return
	 */
	public String summaryHelpText() {
		// Examples: min 8 with no max gives "[8..] characters"; min 8 and max 64 gives "[8..64]
		// characters".
		if (_minLength == 0 && _maxLength == MAX_LENGTH) {
			return null;
		}
		String help = null;
		if (_minLength != 0) {
			if (_maxLength == MAX_LENGTH) {
				help = "[" + _minLength + "..] characters";
			} else {
				help = "[" + _minLength + ".." + _maxLength + "] characters";
			}
		} else {
			help = "[0.." + _maxLength + "] characters";
		}
		return help;
	}
	
	/**
	 * Check for a valid value.
	 * @param value
	 */
	public void validate(Object value, ValidationHandler vh) throws Throwable {
		// Null is accepted whatever the minimum length.
		if (value == null) {
			vh.valid(value);
			return;
		}
		String v = value.toString();
		// Length counts UTF-16 chars, as String.length does.
		int l = v.length();
		// Both bounds are inclusive. A value is checked for being too short before too long.
		if ( _minLength>l ) {
			vh.invalid(value,"Password is too short");
		} else if ( _maxLength<l ) {
			vh.invalid(value,"Password is too long");
		} else {
			vh.valid(value);
		}
	}
	
	/**
	 * Save any type specific restrictions. All data types that implement
	 * this must throw an exception if any value or range is illegal.
	 * @param w The serialization will be saved onto this stream.
	 */
	public void saveRestrictions(XmlWriter w) throws Throwable {
		// Defaults write nothing. The XML constructor restores the same defaults when the elements
		// are absent.
		if (_minLength == MIN_LENGTH && _maxLength == MAX_LENGTH) {
			return;
		}
		w.push("restriction", new String[] {"base", TYPE_NAME});
		if (_minLength != MIN_LENGTH) {
			w.add("min-length", _minLength);
		}
		if (_maxLength < MAX_LENGTH) {
			w.add("max-length", _maxLength);
		}
		w.pop();
	}

	public List<Operator> operators() {
		return null;
	}


}
