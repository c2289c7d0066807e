/*
 * Base class for every display block in a layout, holding its label, instructions, tab, row,
 * width, sort order and collapsed flag. Subclasses supply type() and may supply a service engine
 * type, and blocks sort by ascending order.
 */
package arc.mf.model.asset.model;

import arc.xml.XmlDoc;

public abstract class LayoutBlock implements Comparable<LayoutBlock> {

    public enum Type {
        METADATA, CONTENT, ENTITY, CHILDREN, INSTRUCTIONS, QUERY, RELATED, EMBEDDED, COLLECTION, USER, REVISION, SINGLETON;
    }

    private String _label;
    private String _instructions;
    private String _tabId;
    private String _rowId;
    private Integer _width;
    private int _order;
    private boolean _startCollapsed;

    private boolean _multivalued = false;

    public LayoutBlock(XmlDoc.Element element) throws Throwable {

        // A missing order becomes Integer.MIN_VALUE, so unordered blocks sort ahead of every
        // explicitly ordered one; a missing width stays null.
        this(element.value("label"), element.value("instructions"), element.value("tab"), element.value("row"),
                element.value("width") == null ? null : element.intValue("width"),
                element.value("order") == null ? Integer.MIN_VALUE : element.intValue("order"),
                element.booleanValue("collapsed", false));
    }

    public LayoutBlock(String label, String instructions, String tabId, String rowId, Integer width, Integer order) {

        this(label, instructions, tabId, rowId, width, order, false);
    }

    public LayoutBlock(String label, String instructions, String tabId, String rowId, Integer width, Integer order,
            boolean startCollapsed) {

        _label = label;
        _instructions = instructions;
        _tabId = tabId;
        _rowId = rowId;
        _width = width;
        _order = order;
        _startCollapsed = startCollapsed;
    }

    public abstract Type type();

    public boolean hasLabel() {

        return _label != null;
    }

    public String label() {

        return _label;
    }

    public void setLabel(String label) {

        _label = label;
    }

    public boolean hasRowId() {

        return _rowId != null;
    }

    public String rowId() {

        return _rowId;
    }

    public void setRowId(String row) {

        _rowId = row;
    }

    public String tabId() {

        return _tabId;
    }

    public void setTabId(String tabId) {

        _tabId = tabId;
    }

    /**
     * True only for widths 1 to 99: a width of 50 gives true, while 0, 100 or an unset width give
     * false.
     */
    public boolean hasWidth() {

        return _width != null && _width > 0 && _width < 100;
    }

    /**
     * An unset width reads as 100, so callers always get a number.
     */
    public Integer width() {

        if (_width == null) {
            return 100;
        }
        return _width;
    }

    public void setWidth(int width) {

        _width = width;
    }

    public boolean hasInstructions() {

        return _instructions != null;
    }

    public String instructions() {

        return _instructions;
    }

    public void setInstructions(String instructions) {

        _instructions = instructions;
    }

    /**
     * Integer.compare avoids the overflow that subtracting the orders would cause when one of them
     * is Integer.MIN_VALUE.
     */
    @Override
    public int compareTo(LayoutBlock other) {

        return Integer.compare(this._order, other._order);
    }

    public boolean startCollapsed() {

        return _startCollapsed;
    }

    /**
     * Base blocks name no engine; Layout.serviceEngineType skips null results and keeps looking.
     */
    public String serviceEngineType() {

        return null;
    }
    
    public boolean multivalued() {
        return _multivalued;
    }
    
    /**
     * Protected so only subclasses set it, as MetadataBlock does when it reads allow-multiple.
     */
    protected void setMultivalued(boolean multivalued) {
        this._multivalued = multivalued;
    }
        

}
