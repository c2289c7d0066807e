/*
 * Pairs one location within an asset with the annotations attached there. It is read from an
 * element with a "location" child and "entry" children, or built directly. Ordering delegates to
 * Location.compareTo, so sorting a list of these sorts by location.
 */
package arc.mf.model.asset.annotation;

import arc.utils.ListUtil;
import arc.utils.Transformer;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.List;

public class AnnotatedLocation implements Comparable<AnnotatedLocation> {

    private Location _location;
    private List<Annotation> _annotations;

    public AnnotatedLocation(XmlDoc.Element ae) throws Throwable {
        _location = Location.create(ae.element("location"));
        // Each entry goes through AnnotationTypeRegistry, which gives null for type names it has
        // no factory for.
        _annotations = ae.elements("entry", new Transformer<XmlDoc.Element, Annotation>() {
            @Override
            public Annotation transform(XmlDoc.Element ee) throws Throwable {
                return AnnotationTypeRegistry.create(ee);
            }
        });
    }

    public AnnotatedLocation(Location location, Annotation annotation) {
        this(location, ListUtil.<Annotation> list(annotation));
    }

    public AnnotatedLocation(Location location, List<Annotation> annotations) {
        _location = location;
        _annotations = annotations;
    }

    public Location location() {
        return _location;
    }

    public List<Annotation> annotations() {
        return _annotations;
    }

    public void save(XmlWriter w) throws Throwable {
        w.push("location", new String[] { "type", _location.type().serverValue() });
        _location.save(w);
        w.pop();
        // An empty list is rejected with an AssertionError; only the last annotation in the list
        // is written.
        if (_annotations.size() == 0) {
            throw new AssertionError("Not annotation!");
        }
        Annotation annotation = _annotations.get(_annotations.size() - 1);
        annotation.save(w);
    }

    @Override
    public int compareTo(AnnotatedLocation al) {
        return location().compareTo(al.location());
    }
}
