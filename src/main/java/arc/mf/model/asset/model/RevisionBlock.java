/*
 * Layout block of type REVISION that, when read from XML, takes a line count (2 when the lines
 * element is absent) and a required flag. The label-and-instructions constructors set neither
 * field, so those blocks keep Java's defaults of 0 lines and not required.
 */
package arc.mf.model.asset.model;

import arc.xml.XmlDoc;

public class RevisionBlock extends LayoutBlock {

    private static final int DEFAULT_LINES = 2;

    private int _lines;
    private boolean _required;

    protected RevisionBlock(String label, String instructions, String tabId, String rowId, Integer width, int order) {
        super(label, instructions, tabId, rowId, width, order);
    }

    public RevisionBlock(String label, String instructions) {
        this(label, instructions, null, null, null, Integer.MIN_VALUE);
    }

    public RevisionBlock(XmlDoc.Element be) throws Throwable {
        super(be);

        // Only XML-built blocks get DEFAULT_LINES as a fallback.
        _lines = be.intValue("lines", DEFAULT_LINES);
        _required = be.booleanValue("required", false);
    }

    @Override
    public LayoutBlock.Type type() {
        return LayoutBlock.Type.REVISION;
    }

    public int lines() {
        return _lines;
    }

    public boolean required() {
        return _required;
    }
}
