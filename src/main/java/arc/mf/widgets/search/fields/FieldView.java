/*
 * Base JavaFX view for one search field: a vertical box that pairs a Field with a label and
 * persists both. write emits the persistence key as "type", then the label, then the field's own
 * state under a "field" element, matching what the registry's restore reads. When attached to a
 * parent without a label, the label is derived from the field's path.
 */
package arc.mf.widgets.search.fields;

import arc.gui.jfx.widget.TooltipUtil;
import arc.gui.menu.ActionEntry;
import arc.gui.menu.Menu;
import arc.mf.client.util.Action;
import arc.mf.model.asset.document.MetadataDocument;
import arc.mf.model.asset.document.MetadataDocumentRef;
import arc.mf.object.ObjectResolveHandler;
import arc.mf.xml.defn.Node;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import javafx.scene.Parent;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public abstract class FieldView extends VBox {

    private Parent _owner;

    private Field _field;

    private String _labelText;

    public FieldView(Field field) {
        super();
        if (field == null) {
            throw new NullPointerException("field");
        }
        _field = field;
    }

    /**
     * Only the label is read here; _field stays null until setField is called.
     */
    public FieldView(XmlDoc.Element e) throws Throwable {
        _labelText = e.value("label");
    }

    public abstract String persistenceKey();

    /**
     * Write state to xml
     */
    public void write(XmlWriter w) throws Throwable {
        w.add("type", persistenceKey());
        w.add("label", label());
        w.push("field");
        field().write(w);
        w.pop();
    }

    public Field field() {
        return _field;
    }

    protected void setField(Field field) {
        _field = field;
    }

    public String label() {
        return _labelText;
    }

    public void setLabel(String label) {
        _labelText = label;
    }

    /**
     * An explicit label wins, and findDefaultLabel runs only when none is set, so field() must be
     * non-null by then.
     */
    public void setOwner(Parent owner) {
        _owner = owner;
        if (label() == null) {
            setLabel(findDefaultLabel());
        }
    }

    public abstract void clearValue() throws Throwable;

    public String findDefaultLabel() {
        String xpath = field().path().replace("@", "");
        int lastSlash = xpath.lastIndexOf("/");
        int lastColon = xpath.lastIndexOf(":");
        int i = Math.max(lastSlash, lastColon);
        String name = xpath.substring(i + 1);
        // Capitalise first letter only
        name = name.substring(0, 1).toUpperCase() + name.substring(1);
        return name;
    }

    protected Menu createContextMenu() {
        Menu menu = new Menu();
        menu.add(new ActionEntry("Clear", new Action() {

            @Override
            public void execute() throws Throwable {
                clearValue();
            }
        }));
        return menu;
    }

    /**
     * Takes the text before the first "/" as the document name and resolves that document. The
     * tooltip is set to the name of the node found at the full path, and nothing is installed if
     * no node matches.
     */
    protected void setLabelToolTip(final Text label) throws Throwable {
        final String path = field().path();
        int slashIndex = path.indexOf("/");
        String documentName = path.substring(0, slashIndex);
        MetadataDocumentRef ref = new MetadataDocumentRef(documentName);
        ref.resolve(new ObjectResolveHandler<MetadataDocument>() {

            @Override
            public void resolved(MetadataDocument o) {
                Node node = o.findByPath(path);
                if (node != null) {
                    TooltipUtil.install(label, node.name());
                }
            }
        });
    }
}
