/*
 * A metadata display block that lists the document fields to show. It also carries label
 * placement, yes/no rendering of booleans, read-only and label flags, an optional entity, embedded
 * fragments and the layout's languages. Layout builds it from XML; it can also be built from an
 * explicit field list or from a single metadata definition.
 */
package arc.mf.model.asset.model;

import arc.mf.model.asset.document.MetadataDefinition;
import arc.utils.ListUtil;
import arc.utils.Transformer;
import arc.xml.XmlDoc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MetadataBlock extends LayoutBlock {

    public enum LabelPosition {
        ABOVE, BESIDE;
    }

    @Override
    public Type type() {

        return Type.METADATA;
    }

    /**
     * Only the MetadataDefinition constructor keeps ABOVE; the other constructors replace it with
     * BESIDE or with the parsed value.
     */
    private LabelPosition _labelPosition = LabelPosition.ABOVE;
    private List<MetadataField> _fields;
    private boolean _booleanAsYesNo;
    private boolean _useLabel;
    private boolean _readOnly;
    private String _entity;

    /**
     * Holds the same list reference that Layout passes in.
     */
    private List<String> _languages;

    private Collection<? extends EmbeddedFragment> _embedded;

    public MetadataBlock(String label, String instructions, String tabId, String rowId, Integer width, int order) {

        this(label, instructions, tabId, rowId, width, order, null, null);
    }

    public MetadataBlock(String label, String instructions, String tabId, String rowId, Integer width, int order,
            LabelPosition position) {

        this(label, instructions, tabId, rowId, width, order, null, position);
    }

    /**
     * A null position falls back to BESIDE, and an empty field list leaves fields null until
     * addField creates a list.
     */
    public MetadataBlock(String label, String instructions, String tabId, String rowId, Integer width, int order,
            List<MetadataField> fields, LabelPosition position) {

        super(label, instructions, tabId, rowId, width, order);
        if (!ListUtil.isEmpty(fields)) {
            setFields(fields);
        }
        if (position != null) {
            setLabelPosition(position);
        }
        else {
            setLabelPosition(LabelPosition.BESIDE);
        }
    }

    public MetadataBlock(XmlDoc.Element element, List<String> languages) throws Throwable {

        super(element);
        _languages = languages;
        // Defaults to BESIDE when absent; the text is upper-cased for valueOf, so an unknown value
        // throws IllegalArgumentException.
        String labelPosition = element.stringValue("label-style/position", "BESIDE");
        _labelPosition = LabelPosition.valueOf(labelPosition.toUpperCase());
        _fields = element.elements("field", new Transformer<XmlDoc.Element, MetadataField>() {

            @Override
            public MetadataField transform(XmlDoc.Element fieldElement) throws Throwable {

                return new MetadataField(fieldElement);
            }
        });
        _booleanAsYesNo = element.booleanValue("boolean-as-yes-no", false);
        _useLabel = element.booleanValue("use-labels", false);
        _readOnly = element.booleanValue("read-only", false);
        _entity = element.value("entity");
        // allow-multiple sets the inherited multivalued flag.
        setMultivalued(element.booleanValue("allow-multiple", false));

        _embedded = EmbeddedFragmentFactory.embedded(element.elements("embed"));
    }

    /**
     * Builds a one-field block whose xpath and label are both the definition type, with order
     * Integer.MIN_VALUE so that it sorts ahead of any ordered block.
     */
    public MetadataBlock(MetadataDefinition def) {

        super(def.type(), def.instructions(), null, null, null, Integer.MIN_VALUE);
        _fields = new ArrayList<MetadataField>(1);
        MetadataField f = new MetadataField(def.type(), def.type());
        _fields.add(f);
    }

    public boolean booleanAsYesNo() {

        return _booleanAsYesNo;
    }

    public LabelPosition labelPosition() {

        return _labelPosition;
    }

    public List<String> languages() {

        return _languages;
    }

    private void setLabelPosition(LabelPosition position) {

        _labelPosition = position;
    }

    public List<MetadataField> fields() {

        return _fields;
    }

    private void setFields(List<MetadataField> fields) {

        _fields = fields;
    }

    public void addField(MetadataField field) {

        if (_fields == null) {
            _fields = new ArrayList<MetadataField>();
        }
        _fields.add(field);
    }

    /**
     * Does nothing when no fields exist. MetadataField does not override equals, so only the same
     * instance is removed.
     */
    public void removeField(MetadataField field) {

        if (_fields != null) {
            _fields.remove(field);
        }
    }

    public boolean readOnly() {

        return _readOnly;
    }

    public String entity() {

        return _entity;
    }

    public Collection<? extends EmbeddedFragment> embedded() {

        return _embedded;
    }

    public boolean userLabel() {

        return _useLabel;
    }

}
