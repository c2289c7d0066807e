/*
 * Keeps an ordered list of form items, which may themselves be nested field sets, and ties each
 * item to the set's form and to the set as its parent. Additions, removals and replacements go
 * through add, addAfter, remove and replace, which attach listeners and tell FieldSetListeners
 * about the change along with the item's index. Events from nested sets and from plain items are
 * forwarded upward, each naming the set where it happened, so a listener on the top set sees
 * changes anywhere in the tree. Validity, value, change and save questions are answered by walking
 * the items in order.
 */
package arc.gui.form;

import arc.mf.client.util.CanBeBaselined;
import arc.mf.client.util.IsValid;
import arc.mf.client.util.MustBeValid;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.util.Validity;
import arc.mf.dtype.DataType;
import arc.utils.ObjectUtil;
import arc.utils.Predicate;
import arc.utils.Transform;
import arc.xml.XmlWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class FieldSet implements MustBeValid, CanBeBaselined {
    
    private Form _form;
    /**
     * Parent set; path() climbs through it to build a slash-separated path.
     */
    private FieldSet _fs;
    private List<FormItem> _items;
    /**
     * Column count used by fieldsInColumn; it starts at one.
     */
    private int _nbc;
    /**
     * Both listener lists are created on first registration and stay null until then.
     */
    private List<FieldSetListener> _listeners;
    private List<StateChangeListener> _changeListeners;
    
    public FieldSet() {
        _form = null;
        _fs = null;
        _items = new ArrayList<FormItem>();
        _listeners = null;
        _changeListeners = null;
        _nbc = 1;
    }
    
    public Form form() {
        return _form;
    }
    
    public void setForm(Form form) {
        // Passed down so that every item, including those inside nested sets, refers to the same
        // form.
        this._form = form;
        for (FormItem fi : _items) {
            fi.setForm(form);
        }
    }
    
    public FieldSet fieldSet() {
        return _fs;
    }
    
    public void setFieldSet(FieldSet fs) {
        this._fs = fs;
    }
    
    public String name() {
        return null;
    }
    
    /**
     * Joins the non-null names of the ancestors with slashes. Example: a parent path "a" and a
     * name "b" give "a/b". A plain FieldSet has a null name, so it returns its parent's path
     * unchanged.
     */
    public String path() {
        if (_fs == null) {
            return name();
        }
        String path = _fs.path();
        if (path == null) {
            return name();
        }
        if (name() == null) {
            return path;
        }
        return path + "/" + name();
    }
    
    public int numberOfColumns() {
        return _nbc;
    }
    
    public void setNumberOfColumns(int nbc) {
        _nbc = nbc;
    }
    
    @Override
    public Validity valid() {
        Validity v;
        for (FormItem fi : _items) {
            v = fi.valid();
            if (!v.valid()) {
                return v;
            }
        }
        return IsValid.INSTANCE;
    }
    
    public void reset() throws Throwable {
        for (FormItem fi : _items) {
            fi.reset();
        }
    }
    
    /**
     * Validate fields.
     */
    public void validate() throws Throwable {
        for (FormItem fi : _items) {
            fi.validate();
        }
    }
    
    protected void clearInvalid() {
        for (FormItem fi : _items) {
            fi.clearInvalid();
        }
    }
    
    public String reasonForIssue() {
        // Only items that are invalid and supply a reason count. The first such item gives the
        // message, e.g. "Age is invalid: too small", and null means no item gave a reason.
        for (int i = 0; i < _items.size(); i++) {
            FormItem fi = _items.get(i);
            if (!fi.valid().valid()) {
                String reason = fi.reasonForIssue();
                if (reason != null) {
                    return fi.title() + " is invalid: " + reason;
                }
            }
        }
        return null;
    }
    
    /**
     * Returns true if any sub-fields have some value.
     */
    public boolean hasSomeValue() {
        for (FormItem fi : _items) {
            if (fi.hasSomeValue()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns true if any sub-fields have initial values.
     */
    public boolean hasInitialValue() {
        for (FormItem fi : _items) {
            if (fi.hasInitialValue()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * An entirely empty set therefore never reports a missing mandatory item.
     */
    public boolean haveMissingMandatory() {
        // Only checked once some sub-field has a value.
        if (hasSomeValue()) {
            for (FormItem fi : _items) {
                if (fi.haveMissingMandatory()) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public boolean haveInvalidValue() {
        for (FormItem fi : _items) {
            if (fi.haveInvalidValue()) {
                return true;
            }
        }
        return false;
    }
    
    public boolean haveInvalid() {
        for (FormItem fi : _items) {
            if (fi.haveInvalidValue()) {
                return true;
            }
        }
        return false;
    }
    
    public void clear() throws Throwable {
        for (FormItem fi : _items) {
            fi.clear();
        }
    }
    
    public int numberOfFields() {
        return _items.size();
    }
    
    /**
     * Returns the internal list itself; changing it directly skips setting the form and parent and
     * sends no notifications.
     */
    public List<FormItem> fields() {
        return _items;
    }
    
    /**
     * Splits the items into columns filled top to bottom, each with ceil(size / columns) rows.
     * Example: 7 items in 3 columns give 3 rows, so column 0 holds items 0-2, column 1 items 3-5
     * and column 2 only item 6. With one column the whole internal list is returned; otherwise the
     * result is a subList view of it.
     */
    public List<FormItem> fieldsInColumn(int c) {
        int nbc = numberOfColumns();
        if (nbc == 1) {
            return _items;
        }
        
        int nbr = _items.size() / nbc;
        if (_items.size() % nbc > 0) {
            nbr++;
        }
        
        int start = c * nbr;
        if (start > _items.size()) {
            return new Vector<FormItem>(0);
        }
        
        int end = start + nbr;
        if (end > _items.size()) {
            end = _items.size();
        }
        
        return _items.subList(start, end);
    }
    
    /**
     * Matches on display name and returns only the first hit; fields(label) returns every item
     * with that label.
     */
    public FormItem field(String label) {
        for (int i = 0; i < _items.size(); i++) {
            FormItem item = _items.get(i);
            if (item.displayName().equals(label)) {
                // don't care about label duplicates.
                return item;
            }
        }
        return null;
    }
    
    /**
     * Collects every item whose display name equals label, compared with ObjectUtil.equals.
     */
    public List<FormItem> fields(final String label) {
        return Transform.filter(_items, new Predicate<FormItem>() {
            @Override
            public boolean eval(FormItem fi) throws Throwable {
                return ObjectUtil.equals(fi.displayName(), label);
            }
        });
    }
    
    public FormItem fieldByName(String name) {
        for (int i = 0; i < _items.size(); i++) {
            FormItem item = _items.get(i);
            if (item.name().equals(name)) {
                // don't care about name duplicates.
                return item;
            }
        }
        return null;
    }
    
    public List<FormItem> fieldsByName(final String name) {
        return Transform.filter(_items, new Predicate<FormItem>() {
            @Override
            public boolean eval(FormItem fi) throws Throwable {
                return ObjectUtil.equals(fi.name(), name);
            }
        });
    }
    
    /**
     * Matches by identity of the FieldDefinition, so it finds every occurrence built on the same
     * definition instance, such as group copies made by FieldGroup.cleanCopyOf.
     */
    public List<FormItem> fields(final FormItem item) {
        return Transform.filter(_items, new Predicate<FormItem>() {
            @Override
            public boolean eval(FormItem fi) throws Throwable {
                return fi.definition() == item.definition();
            }
        });
    }
    
    /**
     * Looks the item up by display name, not by name, and returns null when no item has that
     * label.
     */
    public String valueAsString(String field) {
        FormItem fi = field(field);
        if (fi == null) {
            return null;
        }
        return fi.valueAsString();
    }
    
    public void addListener(FieldSetListener l) {
        if (_listeners == null) {
            _listeners = new Vector<FieldSetListener>();
        }
        _listeners.add(l);
    }
    
    public void removeListener(FieldSetListener l) {
        if (_listeners == null) {
            return;
        }
        _listeners.remove(l);
    }
    
    public void removeAllFieldListeners() {
        for (FormItem fi : _items) {
            fi.removeAllListeners();
        }
    }
    
    /**
     * Adds clean copies of the last item until its definition's minimum is met. Example: minOccurs
     * 3 with nbOfOccurrences 1 gives two copies, and only the second add is flagged as the last
     * update. Nothing happens when the set is empty or the minimum is already reached.
     */
    public void ensureMinimumOccursForLast() throws Throwable {
        if (_items.isEmpty()) {
            return;
        }
        FormItem f = _items.get(_items.size() - 1);
        int min = f.definition().minOccurs();
        int nb = f.definition().nbOfOccurrences();
        int remain = min - nb;
        for (int i = 0; i < remain; i++) {
            boolean lastUpdate = (i == remain - 1);
            add(f.cleanCopyOf(), lastUpdate);
        }
    }
    
    public void add(FormItem f) throws Throwable {
        add(f, true);
    }
    
    /**
     * This overload uses the description as the help text as well.
     */
    public <T> Field<T> defineAndAddField(String name, DataType type, String description, int minOccurs, int maxOccurs)
            throws Throwable {
        Field<T> f = new Field<T>(new FieldDefinition(name, type, description, description, minOccurs, maxOccurs));
        add(f);
        return f;
    }
    
    public <T> Field<T> defineAndAddField(String name, DataType type, String description, String helpText, int minOccurs,
            int maxOccurs) throws Throwable {
        Field<T> f = new Field<T>(new FieldDefinition(name, type, description, helpText, minOccurs, maxOccurs));
        add(f);
        return f;
    }
    
    /**
     * The form and parent are set before the item enters the list and before listeners hear of it;
     * the reported index is its new position at the end.
     */
    public void add(final FormItem f, boolean lastUpdate) throws Throwable {
        f.setForm(_form);
        f.setFieldSet(this);
        _items.add(f);
        addListenerTo(f);
        notifyOfFieldAdd(this, f, _items.size() - 1, lastUpdate);
    }

    /**
     * A nested set is hooked through FieldSetListener, so its adds, removes, value and state
     * updates bubble up with the nested set as source; its updatedFields is not forwarded. Any
     * other item is hooked through FormItemListener and reported with this set as source. A
     * FieldGroup is a FieldSet, so it takes the first branch.
     */
    private void addListenerTo(final FormItem item) {
        if (item instanceof FieldSet) {
            // Listen for sub-group changes
            FieldSet fs = (FieldSet) item;
            fs.addListener(new FieldSetListener() {
                @Override
                public void addedField(FieldSet s, FormItem f, int idx, boolean lastEdit) throws Throwable {
                    notifyOfFieldAdd(s, f, idx, lastEdit);
                }

                @Override
                public void removedField(FieldSet s, FormItem f, int idx, boolean lastEdit) throws Throwable {
                    notifyOfFieldRemove(s, f, idx, lastEdit);
                }

                @Override
                public void updatedFields(FieldSet s) {
                }

                @Override
                public void updatedFieldValue(FieldSet s, FormItem f) throws Throwable {
                    notifyOfValueUpdate(s, f);
                }

                @Override
                public void updatedFieldState(FieldSet s, FormItem f, FormItem.Property p) {
                    notifyOfPropertyUpdate(s, f, p);
                }
            });
        } else {
            item.addListener(new FormItemListener() {
                @Override
                public void itemPropertyChanged(FormItem f, FormItem.Property p) {
                    notifyOfPropertyUpdate(FieldSet.this, f, p);
                }

                @Override
                public void itemValueChanged(FormItem f) throws Throwable {
                    notifyOfValueUpdate(FieldSet.this, f);
                }
            });
        }
    }
    
    public void addAfter(FormItem f, FormItem after) throws Throwable {
        // A null after appends. Because indexOf gives -1 for an item not in the set, such an after
        // puts f at index 0.
        int idx = (after == null) ? _items.size() : _items.indexOf(after) + 1;
        addAfter(f, idx, true);
    }
    
    /**
     * An index of -1 means append; replace uses this when the old item was not found.
     */
    private void addAfter(FormItem f, int idx, boolean lastUpdate) throws Throwable {
        f.setForm(_form);
        f.setFieldSet(this);
        if (idx == -1) {
            idx = _items.size();
            _items.add(f);
        } else {
            _items.add(idx, f);
        }
        addListenerTo(f);
        notifyOfFieldAdd(this, f, idx, lastUpdate);
    }
    
    public void remove(FormItem f) throws Throwable {
        remove(f, true);
    }
    
    /**
     * Does nothing for an item not in the set. The item's removed() runs after it has left the
     * list, and listeners get the index it had.
     */
    public void remove(FormItem f, boolean lastUpdate) throws Throwable {
        int idx = _items.indexOf(f);
        if (idx != -1) {
            f.setForm(null);
            _items.remove(idx);
            f.removed();
            notifyOfFieldRemove(this, f, idx, lastUpdate);
        }
    }
    
    public void replace(FormItem o, FormItem n) {
    }
    
    /**
     * The removal is announced with lastEdit false, so listeners can treat it as an intermediate
     * step; only the insertion that follows carries the caller's lastUpdate.
     */
    public void replace(FormItem o, FormItem n, boolean lastUpdate) throws Throwable {
        int idx = _items.indexOf(o);
        if (idx != -1) {
            o.setForm(null);
            _items.remove(idx);
            o.removed();
            notifyOfFieldRemove(this, o, idx, false);
        }
        // Insert at the old position, or append when not found.
        addAfter(n, idx, lastUpdate);
    }
    
    /**
     * Sends updatedFields only to this set's own FieldSetListeners; parent sets do not forward it.
     */
    public void updated() {
        notifyOfFieldUpdates(this);
    }
    
    /**
     * The fs argument is the set where the change happened, which differs from this when the event
     * is relayed from a nested set.
     */
    private void notifyOfFieldAdd(FieldSet fs, FormItem item, int idx, boolean lastEdit) throws Throwable {
        if (_listeners != null) {
            FieldSetListener l;
            for (Iterator it = _listeners.iterator(); it.hasNext();) {
                l = (FieldSetListener) it.next();
                l.addedField(fs, item, idx, lastEdit);
            }
        }
    }
    
    private void notifyOfFieldRemove(FieldSet fs, FormItem item, int idx, boolean lastEdit) throws Throwable {
        if (_listeners != null) {
            FieldSetListener l;
            for (Iterator it = _listeners.iterator(); it.hasNext();) {
                l = (FieldSetListener) it.next();
                l.removedField(fs, item, idx, lastEdit);
            }
        }
    }
    
    private void notifyOfFieldUpdates(FieldSet fs) {
        if (_listeners != null) {
            FieldSetListener l;
            for (Iterator it = _listeners.iterator(); it.hasNext();) {
                l = (FieldSetListener) it.next();
                l.updatedFields(fs);
            }
        }
    }
    
    private void notifyOfValueUpdate(FieldSet fs, FormItem item) throws Throwable {
        if (_listeners != null) {
            FieldSetListener l;
            for (Iterator it = _listeners.iterator(); it.hasNext();) {
                l = (FieldSetListener) it.next();
                l.updatedFieldValue(fs, item);
            }
        }
    }
    
    private void notifyOfPropertyUpdate(FieldSet fs, FormItem item, FormItem.Property p) {
        if (_listeners != null) {
            FieldSetListener l;
            for (Iterator it = _listeners.iterator(); it.hasNext();) {
                l = (FieldSetListener) it.next();
                l.updatedFieldState(fs, item, p);
            }
        }
    }
    
    @Override
    public boolean changed() {
        if (_items == null) {
            return false;
        }
        for (FormItem item : _items) {
            if (item.changed()) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public void updateInitialValues() {
        for (FormItem item : _items) {
            item.updateInitialValues();
        }
    }
    
    @Override
    public void addChangeListener(StateChangeListener listener) {
        if (_changeListeners == null) {
            _changeListeners = new Vector<StateChangeListener>(2);
        }
        _changeListeners.add(listener);
    }
    
    @Override
    public void removeChangeListener(StateChangeListener listener) {
        if (_changeListeners == null) {
            return;
        }
        _changeListeners.remove(listener);
    }
    
    public void visit(FormItemVisitor visitor) {
        for (FormItem fi : _items) {
            fi.visit(visitor);
        }
    }
    
    /**
     * The predicate is not applied here; it is passed to each item's save, and that item decides
     * what to write.
     */
    public void save(XmlWriter w, Predicate<FormItem> p) throws Throwable {
        for (FormItem fi : _items) {
            fi.save(w, p);
        }
    }
}
