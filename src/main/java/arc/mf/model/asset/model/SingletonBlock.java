/*
 * Layout block of type SINGLETON that holds three strings read from XML: a where expression, a
 * link label and the entity type to find. Each is copied as-is from its element. The simple
 * constructors leave all three unset. The fields are public and are also exposed through getters.
 */
package arc.mf.model.asset.model;

import arc.xml.XmlDoc;

public class SingletonBlock extends LayoutBlock {

    public String _where;
    public String _linkLabel;

    // The entity type to find
    public String _entity;

    protected SingletonBlock(String label, String instructions, String tabId, String rowId, Integer width, int order) {
        super(label, instructions, tabId, rowId, width, order);
    }

    public SingletonBlock(String label, String instructions) {
        this(label, instructions, null, null, null, Integer.MIN_VALUE);
    }

    public SingletonBlock(XmlDoc.Element be) throws Throwable {
        super(be);

        _where = be.value("where");
        _linkLabel = be.value("link-label");
        _entity = be.value("entity");
    }

    public String where() {
        return _where;
    }

    public String entity() {
        return _entity;
    }

    public String linkLabel() {
        return _linkLabel;
    }

    @Override
    public LayoutBlock.Type type() {
        return LayoutBlock.Type.SINGLETON;
    }
}
