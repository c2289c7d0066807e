/*
 * Holds a MIME type name with an optional description and file extensions, built either from plain
 * strings or from a type description element. Identity rests on the name alone, since equals and
 * hashCode compare only it. parent strips the last '/'-separated segment, and isA climbs those
 * parents recursively, so 'image/png' is an 'image'.
 */
package arc.mf.model.type;

import arc.utils.Transformer;
import arc.xml.XmlDoc;

import java.util.List;

public class MimeType {

    private String _name;
    private String _description;
    private List<String> _extensions;

    public MimeType(String name) {

        _name = name;
    }

    public MimeType(String name, String description) {

        _name = name;
        _description = description;
    }

    protected MimeType(XmlDoc.Element xe) throws Throwable {

        _name = xe.value("mime-type");
        _description = xe.value("description");
        // Each extension child element contributes its text value, in document order.
        _extensions = xe.elements("extension", new Transformer<XmlDoc.Element, String>() {

            @Override
            public String transform(XmlDoc.Element input) throws Throwable {

                return input.value();
            }
        });
    }

    @Override
    public int hashCode() {

        return _name.hashCode();
    }

    public List<String> extensions() {

        return _extensions;
    }

    public String primaryExtension() {

        // Null when built from strings, because only the element constructor sets the list;
        // otherwise the first listed extension.
        return _extensions != null ? _extensions.get(0) : null;
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof MimeType) {
            MimeType omt = (MimeType) o;
            return name().equals(omt.name());
        }
        return false;
    }

    public String name() {

        return _name;
    }

    public String description() {

        return _description;
    }

    public MimeType parent() {

        // For 'image/png' the parent is 'image'; 'image' has no slash and therefore no parent.
        int idx = _name.lastIndexOf('/');
        if (idx == -1) {
            return null;
        }
        return new MimeType(_name.substring(0, idx));
    }

    public boolean isA(MimeType mt) {

        // Recursion ends either on a match or when a name without '/' has no parent.
        if (this.equals(mt)) {
            return true;
        }
        MimeType pmt = this.parent();
        if (pmt == null) {
            return false;
        }
        return pmt.isA(mt);
    }

    public String label() {

        // Falls back to the name when no description was given.
        return _description != null ? _description : _name;
    }

}
