/*
 * Base for annotations attached to asset locations, holding the shared header read from the
 * server: id, server time, creation time, author and colour. save writes the type and colour, then
 * calls doSave for the subclass body. summary and containsText serve display and search. The
 * static create maps the element's "@type" through Type.typeFor to a subclass constructor.
 */
package arc.mf.model.asset.annotation;

import arc.mf.client.future.Future;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.authentication.UserRef;
import arc.gui.jfx.colour.Colour;
import arc.gui.jfx.colour.RGBA;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;
import arc.xml.XmlWriter;

import java.util.Date;

import util.IncompleteImplementationException;

public abstract class Annotation {

    public static final Colour DEFAULT_COLOUR = RGBA.PURPLE;

    public enum Type {
        COMMENT, REQUEST_FOR_CHANGE, META;

        /**
         * Passes the element to the single-argument constructors; for META this keeps the whole
         * element as the meta content instead of reading the header, unlike the static create.
         */
        public Annotation create(XmlDoc.Element ae) throws Throwable {
            switch (this) {
            case COMMENT:
                return new Comment(ae);
            case REQUEST_FOR_CHANGE:
                return new RequestForChange(ae);
            case META:
                return new AnnotationMeta(ae);
            default:
                return null;
            }
        }


        /**
         * Inverse of serverValue, ignoring case: "RFC" gives REQUEST_FOR_CHANGE, and an unknown
         * name gives null.
         */
        public static Type typeFor(String type) {
            if (type.equalsIgnoreCase("comment")) {
                return COMMENT;
            } else if (type.equalsIgnoreCase("rfc")) {
                return REQUEST_FOR_CHANGE;
            } else if (type.equalsIgnoreCase("meta")) {
                return META;
            } else {
                return null;
            }
        }

        public String serverValue() {
            switch (this) {
            case COMMENT:
                return "comment";
            case REQUEST_FOR_CHANGE:
                return "rfc";
            case META:
                return "meta";
            default:
                return null;
            }
        }
    }

    private Type _type;
    private int _id;
    private long _stime;
    private Date _ctime;
    private UserRef _author;
    private Colour _colour;

    public Annotation(Type type, XmlDoc.Element ae) throws Throwable {
        _type = type;
        // A null element leaves every field but the type at its default.
        if (ae == null) {
            return;
        }
        _id = ae.intValue("@id");
        _stime = ae.longValue("@stime");
        _ctime = ae.dateValue("ctime");

        _author = UserRef.create(ae.element("author"));
        // Restores the colour from the element's "colour" child.
        _colour = RGBA.restore("colour", ae);
    }

    protected Annotation(Type type) {
        _type = type;
    }

    public Type type() {
        return _type;
    }

    public int id() {
        return _id;
    }

    public long serverTime() {
        return _stime;
    }

    public Date createTime() {
        return _ctime;
    }

    public UserRef author() {
        return _author;
    }

    public Colour colour() {
        return _colour;
    }

    public void setColour(Colour c) {
        _colour = c;
    }

    /**
     * An unknown type name gives null rather than an exception.
     */
    public static Annotation create(XmlDoc.Element ae) throws Throwable {
        Type type = Type.typeFor(ae.value("@type"));
        if (type == null) {
            return null;
        }
        switch (type) {
        case COMMENT:
            return new Comment(ae);
        case REQUEST_FOR_CHANGE:
            return new RequestForChange(ae);
        case META:
            // The true flag makes AnnotationMeta read the shared header and take its "meta" child
            // as content.
            return new AnnotationMeta(ae, true);
        default:
            return null;

        }
    }

    public static Future<Void> add(AssetRef assetRef, AnnotatedLocation al)
            throws Throwable {
        XmlStringWriter w = new XmlStringWriter();
        w.add("id", assetRef.id());
        al.save(w);
        throw new IncompleteImplementationException("Annotation");
    }

    public abstract String summary();

    public void save(XmlWriter w) throws Throwable {
        if (_type != null) {
            w.add("type", _type.serverValue());
        }
        // The colour is written before the subclass body that doSave adds.
        RGBA.save("colour", _colour, w);
        doSave(w);
    }

    protected abstract void doSave(XmlWriter w) throws Throwable;

    public abstract boolean containsText(String text);
}
