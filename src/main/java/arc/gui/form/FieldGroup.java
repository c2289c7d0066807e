/*
 * A FieldGroup is a form item that is also a field set. It groups child items under one
 * FieldDefinition, counts as one occurrence of that definition, and writes its children as a
 * single XML element. Enablement and visibility are kept locally and reported to its own
 * FormItemListeners. Value, validity and change checks go to the children through FieldSet. An
 * empty group is valid when the definition allows zero occurrences, and saving skips the group
 * when no child has a value.
 */
package arc.gui.form;

import arc.gui.jfx.form.item.FormItemFocusListener;
import arc.mf.client.util.IsValid;
import arc.mf.client.util.Validity;
import arc.utils.Predicate;
import arc.xml.XmlWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class FieldGroup extends FieldSet implements FormItem {

    /**
     * Definition this group is an occurrence of; when null, name() and the other descriptive
     * getters return null and both occurrence limits default to 1.
     */
    private FieldDefinition _defn;
    /**
     * Created on the first addListener, so it stays null for groups nobody listens to; every
     * reader checks for null first.
     */
    private List<FormItemListener> _listeners;
    private arc.gui.form.DynamicHelpController _hc;
    private boolean _enabled;
    private boolean _visible;
    private FormItemFocusListener _focusListener;

    public FieldGroup() {
        this((FieldDefinition) null);
    }

    public FieldGroup(FieldDefinition defn) {
        this(defn, null);
    }

    /**
     * Every constructed group calls incOccurences on its definition, including copies made by
     * cleanCopyOf; removed() makes the matching decOccurences call.
     */
    public FieldGroup(FieldDefinition defn, DynamicHelpController hc) {
        _defn = defn;
        _listeners = null;
        _focusListener = null;
        if (_defn != null) {
            _defn.incOccurences();
        }
        _hc = hc;
        _enabled = true;
        _visible = true;
    }

    @Override
    public String name() {
        if (_defn == null) {
            return null;
        }
        return _defn.name();
    }

    @Override
    public String displayName() {
        if (_defn == null) {
            return null;
        }
        return _defn.displayName();
    }

    @Override
    public String title() {
        return displayName();
    }

    @Override
    public String description() {
        if (_defn == null) {
            return null;
        }
        return _defn.description();
    }

    @Override
    public String helpText() {
        if (_defn == null) {
            return null;
        }
        return _defn.helpText();
    }

    @Override
    public XmlType xmlType() {
        return XmlType.ELEMENT;
    }

    @Override
    public FieldDefinition definition() {
        return _defn;
    }

    /**
     * Without a definition the group acts as exactly one required occurrence, so the
     * empty-is-valid rule in valid() and validate() never applies.
     */
    public int minOccurs() {
        if (_defn == null) {
            return 1;
        }
        return _defn.minOccurs();
    }

    public int maxOccurs() {
        if (_defn == null) {
            return 1;
        }
        return _defn.maxOccurs();
    }

    @Override
    public boolean isReadOnly(FormEditMode mode) {
        return mode == FormEditMode.READ_ONLY;
    }

    @Override
    public DynamicHelpController dynamicHelp() {
        return _hc;
    }

    @Override
    public FormItem cleanCopyOf() throws Throwable {
        FieldGroup cc = new FieldGroup(definition());
        cc.setNumberOfColumns(super.numberOfColumns());
        List<FormItem> fis = super.fields();
        if (fis != null) {
            for (FormItem fi : fis) {
                cc.add(fi.cleanCopyOf());
            }
        }
        return cc;
    }

    @Override
    public FormItem copyOf(arc.utils.Predicate p) throws Throwable {
        FieldGroup cc = new FieldGroup(_defn == null ? null : _defn.copyOf());
        cc.setNumberOfColumns(super.numberOfColumns());
        List<FormItem> fis = super.fields();
        if (fis != null) {
            for (FormItem fi : fis) {
                if (p != null) {
                    if (!(p.doEval(fi))) {
                        continue;
                    }
                }
                cc.add(fi.copyOf(p));
            }
        }
        return cc;
    }

    @Override
    public void setEnabled(boolean enable) throws Throwable {
        if (_enabled != enable) {
            _enabled = enable;
            List<FormItem> fields = super.fields();
            for (FormItem fi : fields) {
                fi.setEnabled(enable);
            }
            this.notifyOfPropertyChange(FormItem.Property.ENABLED);
        }
    }

    @Override
    public boolean enabled() {
        return _enabled;
    }

    @Override
    public void enable() throws Throwable {
        setEnabled(true);
    }

    @Override
    public void disable() throws Throwable {
        setEnabled(false);
    }

    @Override
    public void addListener(FormItemListener fl) {
        if (_listeners == null) {
            _listeners = new Vector<FormItemListener>();
        }
        _listeners.add(fl);
    }

    @Override
    public void removeListener(FormItemListener fl) {
        if (_listeners == null) {
            return;
        }
        _listeners.remove(fl);
    }

    @Override
    public void removeAllListeners() {
        if (_listeners == null) {
            return;
        }
        _listeners.clear();
    }

    /**
     * Called by FieldSet.remove after the group has left its parent's list; it balances the
     * incOccurences call made in the constructor.
     */
    @Override
    public void removed() {
        if (_defn != null) {
            _defn.decOccurences();
        }
    }

    @Override
    public boolean hasSomeValue() {
        return super.hasSomeValue();
    }

    @Override
    public boolean hasInitialValue() {
        return super.hasInitialValue();
    }

    @Override
    public Validity valid() {
        if (minOccurs() == 0) {
            // if zero occurrences, valid if empty
            if (!hasSomeValue()) {
                return IsValid.INSTANCE;
            }
        }
        return super.valid();
    }

    @Override
    public void validate() throws Throwable {
        // Mirrors valid(): an optional group left empty clears the invalid marks on its children
        // instead of validating them, so empty mandatory sub-fields are not flagged.
        if (minOccurs() == 0) {
            if (!hasSomeValue()) {
                // if zero occurrences, valid if empty
                clearInvalid();
                return;
            }
        }
        super.validate();
    }

    @Override
    public Void value() {
        return null;
    }

    @Override
    public boolean visible() {
        return _visible;
    }

    @Override
    public void setVisible(boolean visible) {
        if (_visible != visible) {
            _visible = visible;
            notifyOfPropertyChange(FormItem.Property.VISIBILITY);
        }
    }

    @Override
    public void clear() throws Throwable {
        List<FormItem> fields = super.fields();
        for (FormItem fi : fields) {
            fi.clear();
        }
    }

    @Override
    public String valueAsString() {
        return null;
    }

    @Override
    public String reasonForIssue() {
        String reason = super.reasonForIssue();
        if (reason == null) {
            return "Sub-field is invalid";
        } else {
            return "Sub-field is invalid: " + reason;
        }
    }

    @Override
    public Issue issue() {
        return null;
    }

    public void markInvalid(String reason) {
    }

    @Override
    public void clearInvalid() {
        super.clearInvalid();
    }

    @Override
    public void visit(FormItemVisitor visitor) {
        visitor.visit(this);
        super.visit(visitor);
    }

    @Override
    public boolean hasBeenModified() {
        return super.changed();
    }

    private void notifyOfPropertyChange(FormItem.Property property) {
        if (_listeners != null) {
            for (FormItemListener l : _listeners) {
                l.itemPropertyChanged(this, property);
            }
        }
    }

    @Override
    public void save(XmlWriter w, arc.utils.Predicate p) throws Throwable {
        // An empty group writes nothing, not even an empty element.
        if (!hasSomeValue()) {
            return;
        }
        // The element takes the definition's name and carries the ATTRIBUTE children as name/value
        // pairs built by attributes().
        w.push(name(), attributes());
        // The predicate handed to each child's save accepts only ELEMENT items, so the attribute
        // children already written above are rejected; it then defers to the caller's p when one
        // is given.
        super.save(w, new arc.utils.Predicate<FormItem>() {

            @Override
            public boolean eval(FormItem fi) throws Throwable {
                if (fi.xmlType().equals(FormItem.XmlType.ELEMENT)) {
                    if (p == null) {
                        return true;
                    } else {
                        return p.eval(fi);
                    }
                }
                return false;
            }
        });
        w.pop();
    }

    /**
     * Builds the flat array that XmlWriter.push takes: for attribute children titled a and b it
     * returns {a, value of a, b, value of b}. Returns null when there are no fields or none is an
     * ATTRIBUTE item, so the element gets no attributes.
     */
    private String[] attributes() {
        List<FormItem> fis = fields();
        if (fis == null) {
            return null;
        }
        List<FormItem> ais = null;
        for (FormItem fi : fis) {
            if (fi.xmlType().equals(FormItem.XmlType.ATTRIBUTE)) {
                if (ais == null) {
                    ais = new ArrayList<FormItem>();
                }
                ais.add(fi);
            }
        }
        if (ais == null) {
            return null;
        }
        String[] as = new String[ais.size() * 2];
        int i = 0;
        for (FormItem fi : ais) {
            as[i++] = fi.title();
            as[i++] = fi.valueAsString();
        }
        return as;
    }

    @Override
    public boolean focus() {
        return false;
    }

    @Override
    public void setFocusListener(FormItemFocusListener fl) {
        _focusListener = fl;
    }

    @Override
    public FormItemFocusListener focusListener() {
        return _focusListener;
    }
}
