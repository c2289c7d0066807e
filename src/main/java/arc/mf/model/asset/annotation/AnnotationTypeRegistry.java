/*
 * Maps server type names to factories that build annotations. The first call to create registers
 * the built-in "comment" and "rfc" entries, and further names can be added with add.
 */
package arc.mf.model.asset.annotation;

import arc.xml.XmlDoc;

import java.util.HashMap;
import java.util.Map;

public class AnnotationTypeRegistry {

    private static Map<String, AnnotationTypeFactory> _fs = new HashMap<String, AnnotationTypeFactory>();
    private static boolean _init = false;

    private static void initialize() {
        // Keeps the built-ins from being registered twice, which add would reject.
        if (_init) {
            return;
        }
        _init = true;
        add("comment", new AnnotationTypeFactory() {

            @Override
            public Annotation create(XmlDoc.Element ae) throws Throwable {
                return new Comment(ae);
            }
        });
        add("rfc", new AnnotationTypeFactory() {

            @Override
            public Annotation create(XmlDoc.Element ae) throws Throwable {
                return new RequestForChange(ae);
            }
        });
    }

    public static void add(String type, AnnotationTypeFactory f) {
        // A second registration under the same name throws an AssertionError.
        if (_fs.containsKey(type)) {
            throw new AssertionError("Annotation registry (type) '" + type
                    + "' has already been declared");
        }
        _fs.put(type, f);
    }

    public static Annotation create(XmlDoc.Element ae) throws Throwable {
        initialize();
        // Lookup is case-sensitive, and a name with no factory, such as "meta", gives null.
        String ts = ae.value("@type");
        AnnotationTypeFactory f = _fs.get(ts);
        if (f == null) {
            return null;
        }
        return f.create(ae);
    }
}
