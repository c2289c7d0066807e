/*
 * A free-text annotation whose note is read from the "note" child or passed in. doSave writes the
 * note back, summary shortens it and containsText searches it.
 */
package arc.mf.model.asset.annotation;

import arc.gui.jfx.colour.Colour;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class Comment extends Annotation {

    private String _note;

    public Comment(String note) {
        this(note, null);
    }

    public Comment(String note, Colour c) {
        super(Annotation.Type.COMMENT);
        _note = note;
        setColour(c);
    }


    protected Comment(XmlDoc.Element ae) throws Throwable {
        super(Annotation.Type.COMMENT, ae);
        _note = ae.value("note");
    }

    public String comment() {
        return _note;
    }

    protected void doSave(XmlWriter w) throws Throwable {
        if (_note != null) {
            w.add("note", _note);
        }
    }

    @Override
    public String summary() {
        // Notes over 97 characters are cut to 97 plus " ..", so a 150-character note gives a
        // 100-character summary.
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
        // Both sides are lower-cased, so the match ignores case; a null note never matches.
        return _note.toLowerCase().contains(text.toLowerCase());
    }
}
