/*
 * A request-for-change annotation carrying a note, read from and saved as the "note" child;
 * summary and search work as they do for Comment.
 */
package arc.mf.model.asset.annotation;

import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class RequestForChange extends Annotation {

    private String _note;

    public RequestForChange(String note) {
        super(Annotation.Type.REQUEST_FOR_CHANGE);
        _note = note;
    }

    protected RequestForChange(XmlDoc.Element ae) throws Throwable {
        super(Annotation.Type.REQUEST_FOR_CHANGE, ae);
        _note = ae.value("note");
    }

    protected void doSave(XmlWriter w) throws Throwable {
        if (_note != null) {
            w.add("note", _note);
        }
    }

    @Override
    public String summary() {
        // Notes over 97 characters become the first 97 plus " ..", at most 100 characters.
        if (_note != null && _note.length() > 97) {
            return _note.substring(0, 97) + " ..";
        } else {
            return _note;
        }
    }

    @Override
    public boolean containsText(String text) {
        if (_note == null) {
            return false;
        }
        // Matching lower-cases both strings; a null note matches nothing.
        return _note.toLowerCase().contains(text.toLowerCase());
    }
}
