/*
 * A layout block of type EMBEDDED. When built from XML it also keeps the render-options element
 * and the mimetype. The field-by-field constructor leaves both null.
 */
package arc.mf.model.asset.model;

import arc.xml.XmlDoc;

public class EmbeddedBlock extends LayoutBlock {

    private XmlDoc.Element _renderOptions;
    private String _mimetype;
    /**
     * Passes the arguments on to the {@link LayoutBlock} constructor.
     */
    public EmbeddedBlock(String label, String instructions, String tabId, String rowId, Integer width, int order) {
        super(label, instructions, tabId, rowId, width, order);
    }

    public EmbeddedBlock(XmlDoc.Element be) throws Throwable {
        super(be);
        // Stored as the raw element and not read here; null when the block has no render-options
        // child.
        _renderOptions = be.element("render-options");
        _mimetype = be.value("mimetype");
    }

    public XmlDoc.Element renderOptions() {
        return _renderOptions;
    }

    public Type type() {
        return Type.EMBEDDED;
    }

    public String mimetype() {
        return _mimetype;
    }
}
