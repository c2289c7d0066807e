package arc.mf.dtype;

import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.Collection;

/**
 * A data type that represents an signed 64 bit integer. Values
 * are restricted to a range of [long.minimum, long.maximum]. 
 * This includes support for infinities.
 */
public class LongType extends NumericDataType {
    
    public static final String TYPE_NAME = "long";
    
    /**
     * Default instance: [-&#8734;..&#8734;]
     */
    public static final LongType DEFAULT = new LongType();
	
    /**
     * POSITIVE includes zero; POSITIVE_ONE starts at 1.
     */
    public static final LongType POSITIVE = new LongType(0, Long.MAX_VALUE, 10);
    
    public static final LongType POSITIVE_ONE = new LongType(1, Long.MAX_VALUE, 10);

    /**
     * Default radix
     */
    public static final int DEFAULT_RADIX = 10;
    
    private int _radix;
    /**
     * Long.MIN_VALUE and Long.MAX_VALUE as bounds mean unbounded (-infinity and infinity).
     */
    private long _min,_max;
    
    /**
     * Constructor
     * @param min Minimum value (or Long.MIN_VALUE for -infinity)
     * @param max Maximum value (or Long.MAX_VALUE for infinity)
     * @param radix Valid radix is [2,36].
     */
    public LongType(long min, long max, int radix) {
        super(TYPE_NAME);
        _radix = radix;
        _min = min;
        _max = max;
    }    
	
    /**
     * Constructor. Uses radix of 10
     * @param min Minimum value (or Long.MIN_VALUE for -infinity)
     * @param max Maximum value (or Long.MAX_VALUE for infinity)
     */
    public LongType(long min, long max) {
        this(min,max,DEFAULT_RADIX);
        
    }
    
    /**
     * Constructor. Uses full range and radix of 10.
     */
    public LongType() {
        this(Long.MIN_VALUE,Long.MAX_VALUE);
    }
    
    /**
     * Build the type from XML parsing the restrictions.
     * @param xe
     * @throws Throwable
     */
    public LongType(XmlDoc.Element xe) throws Throwable {
        super(TYPE_NAME);
        // Radix is read first because minimum and maximum are parsed in it. For example, with
        // radix 16 a minimum of "ff" becomes 255.
        _radix = xe.intValue(xpath(name(),"radix"),DEFAULT_RADIX);
        _min = xe.longValue(xpath(name(),"minimum"),Long.MIN_VALUE,_radix);
        _max = xe.longValue(xpath(name(),"maximum"),Long.MAX_VALUE,_radix);
    }
    
    /**
     * Get the minimum value.
     * @return
     */
    public long minimum() {
        return _min;
    }
    
    /**
     * Sets the minimum.
     * @param min
     */
    public void setMinimum(long min) {
        _min = min;
        markModified();
    }
    
    /**
     * Get the maximum value.
     * @return
     */
    public long maximum() {
        return _max;
    }

   
    /**
     * Sets the maximum
     * @param max
     */
    public void setMaximum(long max) {
        _max = max;
        markModified();
    }
    
    /**
     * Get the radix.
     * @return
     */
    public int radix() {
        return _radix;
    }
    
    /**
     * Sets the radix.
     * @param rad
     */
    public void setRadix(int rad) {
        _radix = rad;
        markModified();
    }
    
    /**
     * Returns true if the value range has been constrained.
     * @return
     */
    public boolean constrainedRange() {
        if ( _min!=Long.MIN_VALUE ) {
            return true;
        }
        if ( _max!=Long.MAX_VALUE ) {
            return true;
        }
        return false;
    }
	
    private static String rangeString(long min, long max) {
        // Null when both bounds are unbounded. Otherwise, for example, min 0 and max MAX_VALUE
        // gives "[0..&#8734;]".
        if ( min==Long.MIN_VALUE && max==Long.MAX_VALUE ) {
            return null;
        }
            
        String help = "[";
        if ( (min==Long.MIN_VALUE) ) {
            help += "-&#8734;";   
        } else {
            help += min;
        }
        help += "..";
        if ( (max==Long.MAX_VALUE) ) {
            help += "&#8734;";   
        } else {
            help += max;
        }
        help += "]";
        return help;
    }
	
    public String summaryHelpText() {
        String help = null;
        String range = rangeString(_min,_max);
        if ( range!=null ) {
            help = range;
        }
        // Radix is only mentioned when it is not 10, for example "[1..100], Radix: 16".
        if ( _radix!=DEFAULT_RADIX ) {
            if ( help==null ) {
                help = "Radix: "+_radix;
            } else {
                help += ", Radix: "+_radix;
            }
        }
        return help;
    }
    
    /**
     * Check for a valid value.
     * @param v
     */
    public void validate(Object v, ValidationHandler vh) throws Throwable {
        try {
            // Converts first, so "infinity" and values in the radix are range-checked as longs. A
            // null value is accepted.
            Number n = (Number)value(v);
            if ( n!=null ) {
                long l = n.longValue();
                // Both bounds are inclusive.
                if ( (l<_min) || (l>_max) ) {
                    vh.invalid(v,"Number out of range. Expected "+rangeString(_min,_max)+". Found: "+l);
                    return;
                }
            }
            vh.valid(v);
        } catch ( Throwable t ) {
            // Parse and cast failures are reported as invalid rather than thrown.
            vh.invalid(v,"Expected long integer number. Found: "+v.toString());
        }
    }
    
    public Object value(Object value) throws Throwable {
        if ( value==null ) {
            return null;
        }
        if (value instanceof Long) {
            return value;
        }
        if (value instanceof Number) {
            // Other numbers are narrowed by longValue, so 3.9 becomes 3.
            return ((Number)value).longValue();
        }
        if (value instanceof Collection) {
            return super.collectionValue((Collection)value);
        }
        String s = value.toString();
        // Case-insensitive. Maps onto the same sentinels that mean unbounded.
        if ( s.equalsIgnoreCase("infinity") ) {
            return Long.MAX_VALUE;
        }
        if ( s.equalsIgnoreCase("-infinity") ) {
            return Long.MIN_VALUE;
        }
        // Uses this type's radix. For example, radix 16 turns "-1a" into -26. Malformed text
        // throws NumberFormatException.
        return Long.parseLong(s,_radix);
    }
    
    /**
     * Save any type specific restrictions. All data types that implement 
     * this must throw an exception if any value or range is illegal.
     */
    public void saveRestrictions(XmlWriter w) throws Throwable {
        // The default type writes nothing. The XML constructor falls back to these same defaults.
        if ( (_min==Long.MIN_VALUE) && 
                (_max==Long.MAX_VALUE) &&
                (_radix==DEFAULT_RADIX) ) {
            return;
        }
        w.push("restriction", new String[] { "base", TYPE_NAME });
        if ( _radix!=DEFAULT_RADIX ) {
            w.add("radix",_radix);
        }
        // Sentinel bounds are omitted so a reader falls back to them.
        if ( _min>Long.MIN_VALUE ) {
            w.add("minimum",Long.toString(_min,_radix));
        }
        if ( _max<Long.MAX_VALUE ) {
            w.add("maximum",Long.toString(_max,_radix));
        }
        w.pop();
    }
}
