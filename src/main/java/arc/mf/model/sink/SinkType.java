/*
 * Describes a sink type and the arguments it accepts, built from a sink.type.describe reply. Each
 * argument's data type comes from a bracketed prefix in its description and maps to a registered
 * DataType, or to a string type when none applies. unresolvedArgs compares the type's arguments
 * with the values a Sink already holds and returns those that still lack a value.
 */
package arc.mf.model.sink;

import arc.mf.dtype.DataType;
import arc.mf.dtype.DataTypeRegistry;
import arc.mf.dtype.StringType;
import arc.utils.CollectionUtil;
import arc.utils.StringUtil;
import arc.utils.Transformer;
import arc.xml.XmlDoc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SinkType {

    /**
     * Matches only a bracketed run of letters at the very start, such as "[integer]"; digits,
     * spaces or a later position do not match.
     */
    private static final Pattern TYPE_PATTERN = Pattern.compile("^\\[[a-zA-Z]+\\]");

    public static enum SinkArgType {

        STRING,
        PASSWORD,
        BOOLEAN,
        INTEGER,
        URL;

        /**
         * Compares case-insensitively against the constant names and returns null for null or
         * unknown text, so a bracket such as "[float]" leaves the argument untyped.
         */
        public static SinkArgType fromString(String s) {

            if (s == null) {
                return null;
            }
            for (SinkArgType e : values()) {
                if (e.toString().equalsIgnoreCase(s)) {
                    return e;
                }
            }
            return null;
        }
    }

    public class SinkArg {

        private String _name;
        private String _desc;
        private SinkArgType _type;

        public SinkArg(XmlDoc.Element xe) throws Throwable {

            _name = xe.value("@name");
            _desc = xe.value();
            if (_desc != null) {

                // The description may start with the argument type in brackets, e.g. "[string]".
                Matcher matcher = TYPE_PATTERN.matcher(_desc);
                if (matcher.find()) {

                    // Strips the brackets: for "[integer] Port" the match spans 0 to 9, the
                    // substring from 1 to 8 is "integer", and upper-casing it gives INTEGER.
                    String typeName = _desc.substring(matcher.start() + 1, matcher.end() - 1).toUpperCase();
                    _type = SinkArgType.fromString(typeName);
                }
            }

        }

        public String name() {

            return _name;
        }

        public String description() {

            return _desc;
        }

        public DataType dataType() throws Throwable {

            // Untyped arguments, and types whose lower-cased name is not registered, are treated
            // as strings.
            if (_type == null) {
                return StringType.DEFAULT;
            }
            String typeName = _type.toString().toLowerCase();
            DataType dt;
            if (DataTypeRegistry.isRegisteredType(typeName)) {
                dt = DataTypeRegistry.instantiate(typeName);
            } else {
                dt = StringType.DEFAULT;
            }
            return dt;
        }
    }

    private String _name;
    private String _desc;
    Collection<SinkArg> _args;

    public SinkType(XmlDoc.Element xe) throws Throwable {

        _name = xe.value("@type");
        _desc = xe.value("description");
        _args = xe.elements("arg", new Transformer<XmlDoc.Element, SinkArg>() {

            @Override
            public SinkArg transform(XmlDoc.Element input) throws Throwable {

                return new SinkArg(input);
            }
        });
    }

    public String type() {

        return _name;
    }

    public String description() {

        return _desc;
    }

    public Collection<SinkArg> args() {

        return _args;
    }

    public Collection<SinkArg> unresolvedArgs(Collection<Sink.SinkArgValue> parms) {

        // Returns null, not an empty collection, when the type has no arguments; when no values
        // are supplied, every argument is unresolved.
        if (CollectionUtil.isEmpty(_args)) {

            return null;
        }
        if (CollectionUtil.isEmpty(parms)) {

            return _args;
        }
        // Works on a copy, so removing matches leaves _args unchanged; for arguments host, port
        // and user with a value only for host, the result holds port and user.
        Collection<SinkArg> unresolved = new ArrayList<SinkArg>(_args);

        Iterator<SinkArg> it = unresolved.iterator();
        while (it.hasNext()) {

            SinkArg arg = it.next();
            for (Sink.SinkArgValue v : parms) {

                if (StringUtil.equals(v.name(), arg.name())) {
                    it.remove();
                    break;
                }
            }
        }

        return unresolved;
    }
}
