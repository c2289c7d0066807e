package arc.mf.model.asset.annotation;

import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class AnnotationMeta extends Annotation {

    private XmlDoc.Element _me;

    public AnnotationMeta(XmlDoc.Element me) throws Throwable {
        this(me, false);
    }

    /**
     * When annotation is false, the shared header is not read and the given element is kept as the meta element.
     */
    protected AnnotationMeta(XmlDoc.Element ae, boolean annotation) throws Throwable {
        super(Annotation.Type.META, (annotation ? ae : null));
        if (annotation) {
            _me = ae.element("meta");
        } else {
            _me = ae;
        }
    }

    @Override
    protected void doSave(XmlWriter w) throws Throwable {
        // Nothing is written when no meta element was read.
        if (_me != null) {
            w.add("meta", _me);
        }

    }

    @Override
    public String summary() {
        return null;
    }

    @Override
    public boolean containsText(String text) {
        return false;
    }

}
