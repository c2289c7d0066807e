package arc.mf.model.template;

import arc.xml.XmlDoc;

/**
 * Wrapper around a template; which in turn is resolved from a template-ref
 * 
 */
public class Template {

    /**
     * Holds the template asset id and the content its resolver passed in.
     */
    private long _id;
    private XmlDoc.Element _content;

    public Template(long id, XmlDoc.Element content) {

        _id = id;
        _content = content;
    }

    public long id() {

        return _id;
    }

    public XmlDoc.Element content() {

        return _content;
    }
}
