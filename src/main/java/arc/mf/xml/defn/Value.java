package arc.mf.xml.defn;

import arc.mf.dtype.DataType;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

/**
 * A value given by a definition, bound as a default (editable) or a constant.
 */
public class Value<T> {

    public static enum Binding {
        DEFAULT, CONSTANT;

        /**
         * The binding of an "as" attribute (ignoring case); null or unknown gives DEFAULT.
         */
        public static Binding binding(String as) {
            return "constant".equalsIgnoreCase(as) ? CONSTANT : DEFAULT;
        }

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    private T _value;
    private Binding _binding;

    public Value(T value, Binding binding) {
        _value = value;
        _binding = binding;
    }

    /**
     * Converts the element's text with the data type; the binding comes from <code>@as</code>.
     */
    @SuppressWarnings("unchecked")
    public Value(XmlDoc.Element xe, DataType type) throws Throwable {
        _value = (T) (type == null ? xe.value() : type.value(xe.value()));
        _binding = Binding.binding(xe.value("@as"));
    }

    public T value() {
        return _value;
    }

    public Binding binding() {
        return _binding;
    }

    public void save(XmlWriter w, DataType type) throws Throwable {
        String v = type == null ? toString() : type.formatForServer(_value);
        w.add("value", new String[] { "as", _binding.toString() }, v);
    }

    @Override
    public String toString() {
        return _value == null ? null : _value.toString();
    }

}
