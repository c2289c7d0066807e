/*
 * Immutable pair of a value string and its occurrence count. toString returns only the value, so
 * text conversions do not show the count.
 */
package arc.mf.widgets.search.fields.distinctvalue;

public class DistinctValue {

    private final String _value;
    private final int _count;

    public DistinctValue(String value, int count) {

        _value = value;
        _count = count;
    }

    public String value() {

        return _value;
    }

    public int count() {

        return _count;
    }


    public String toString() {

        return _value;
    }

}
