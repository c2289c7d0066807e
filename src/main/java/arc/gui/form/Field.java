/*
 * Holds one typed value of a form together with its starting value, its current warning or error
 * state, its listeners and its layout options. All value changes go through the private setValue,
 * which ignores equal values, runs the data type check, clears the owning field set's issue if the
 * set is now valid, then runs any custom validators as a chain before notifying listeners. Each
 * validator reports back through the Validation handler it receives, and a newer value aborts a
 * chain still in progress so its late callbacks are ignored. The constructor counts the field in
 * its definition's occurrence total and removed() takes it out again, so the two must be paired.
 */
package arc.gui.form;

import arc.gui.jfx.form.item.FormItemFocusListener;
import arc.gui.style.Style;
import arc.mf.client.util.IsNotValid;
import arc.mf.client.util.IsValid;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.util.Validity;
import arc.mf.dtype.ConstantType;
import arc.mf.dtype.DataType;
import arc.mf.dtype.ValidationHandler;
import arc.utils.ObjectUtil;
import arc.utils.Predicate;
import arc.xml.XmlWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Field<T> implements FormItem<T> {

    private Form _form;
    private FieldSet _fs;
    /**
     * Decides, through isReadOnly, whether the field can be edited in a given form edit mode.
     */
    private FieldEditMode _mode;

    private FieldDefinition _defn;
    private FormItem.XmlType _xtype;
    /**
     * Baseline for changed() and reset(); replaced by setInitialValue and updateInitialValues.
     */
    private T _initialValue;
    private T _value;
    private boolean _enabled;
    /**
     * Created on the first addValueValidator; while null, setValue notifies listeners directly
     * without any custom validation.
     */
    private List<FieldValueValidator> _validators;
    /**
     * The chain started by the latest setValue; aborted when a newer value arrives and cleared
     * once fireValueChange runs.
     */
    private Field<T>.Validation _validation;
    private List<FormItemListener> _listeners;
    private List<StateChangeListener> _changeListeners;
    private FormItemFocusListener _focusListener;
    private DynamicHelpController _hc;

    /**
     * Extra mandatory flag; mandatory() is true if this is set or the definition's minOccurs is
     * above zero.
     */
    private boolean _required;
    /**
     * Null means no issue; otherwise WARNING, ERROR, or ALLOWED_ERROR when the form accepts
     * invalid values.
     */
    private FormItem.Issue _issue;
    private String _reasonForIssue;
    private boolean _visible;
    private boolean _immediateLoad;
    private boolean _requestFocus;

    /**
     * Created on demand by the size and style setters, so it stays null until one of them is
     * called.
     */
    private FieldRenderOptions _ops;

    /**
     * Runs the validators one at a time in list order, with _idx pointing at the next one to ask.
     */
    private class Validation implements FieldValidHandler {

        private List<FieldValueValidator> _validators;
        private int _idx;
        private FormItemListener _source;
        private boolean _aborted;
        private boolean _fireEvents;

        public Validation(List<FieldValueValidator> validators,
                          FormItemListener source,
                          boolean fireEvents) {
            _validators = validators;
            _idx = 0;
            _source = source;
            _fireEvents = fireEvents;
            _aborted = false;
        }

        /**
         * Once the index reaches the list size, every validator has passed. With two validators:
         * v0 is asked, its setValid moves the index to 1 and asks v1, and v1's setValid moves it
         * to 2, which equals the size, so the change event fires.
         */
        public void validate() throws Throwable {
            if (_aborted) {
                return;
            }
            if (_idx == _validators.size()) {
                if (_fireEvents) {
                    fireValueChange(_source);
                }
            } else {
                _validators.get(_idx).validate(Field.this, this);
            }
        }

        /**
         * After this, every callback returns at once, so a stale chain can neither mark the field
         * nor fire events for a value that has since been replaced.
         */
        public void abort() {
            _aborted = true;
        }

        /**
         * Stops the chain because the index is not advanced, but still fires the change event if
         * requested, so listeners see the new value along with its error.
         */
        @Override
        public void setInvalid(String reason) throws Throwable {
            if (_aborted) {
                return;
            }
            markInvalid(reason);
            if (_fireEvents) {
                fireValueChange(_source);
            }
        }

        @Override
        public void setValid() throws Throwable {
            if (_aborted) {
                return;
            }
            _idx++;
            validate();
        }

    }

    /**
     * Static, so it applies to every field; controls whether save trims values and turns blank
     * ones into null.
     */
    private static boolean _defaultTrim = true;

    /**
     * With no bounds given, the definition gets minOccurs 1, so definition().mandatory() is true.
     */
    public Field(String name, DataType type, String description) {

        this(new FieldDefinition(name, type, description, null, 1, 1));
    }

    public Field(FieldEditMode mode, String name, DataType type, String description) {

        this(mode, new FieldDefinition(name, type, description, null, 1, 1));
    }

    public Field(String name, DataType type, String description, int min, int max) {

        this(new FieldDefinition(name, type, description, null, min, max));
    }

    /**
     * Defaults the edit mode to EDITABLE_IF_CREATE_OR_UPDATE.
     */
    public Field(FieldDefinition defn) {

        this(FieldEditMode.EDITABLE_IF_CREATE_OR_UPDATE, defn, null);
    }

    public Field(FieldEditMode mode, FieldDefinition defn) {

        this(mode, defn, null);
    }

    public Field(FieldEditMode mode, FieldDefinition defn, T value) {

        this(mode, defn, value, null);
    }

    public Field(FieldDefinition defn, T value) {

        this(FieldEditMode.EDITABLE_IF_CREATE_OR_UPDATE, defn, value, null);
    }

    public Field(FieldDefinition defn, T value, DynamicHelpController hc) {

        this(FieldEditMode.EDITABLE_IF_CREATE_OR_UPDATE, defn, value, hc);
    }

    /**
     * A null value is replaced by the data type's initial value, and stays null only when the
     * definition has no type. The initial and current values start equal, so changed() is false
     * until the value is set.
     */
    public Field(FieldEditMode mode, FieldDefinition defn, T value, DynamicHelpController hc) {

        if (value == null) {
            // Set a default value based on the datatype.
            DataType dt = defn.type();
            if (dt != null) {
                value = (T) dt.initialValue();
            }
        }

        _fs = null;
        _form = null;
        _mode = mode;
        _defn = defn;
        _xtype = XmlType.ELEMENT;
        _validators = null;
        _validation = null;
        _listeners = null;
        _focusListener = null;
        _changeListeners = null;

        _initialValue = value;
        _value = value;
        _enabled = true;
        _hc = hc;
        _defn.incOccurences();
        _required = false;
        _issue = null;
        _reasonForIssue = null;
        _visible = true;
        _immediateLoad = false;
        _requestFocus = false;
        _ops = null;
    }

    @Override
    public Form form() {

        return _form;
    }

    @Override
    public void setForm(Form form) {

        _form = form;
    }

    @Override
    public FieldSet fieldSet() {

        return _fs;
    }

    @Override
    public void setFieldSet(FieldSet fs) {

        _fs = fs;
    }

    @Override
    public String name() {

        return _defn.name();
    }

    @Override
    public String displayName() {

        return _defn.displayName();
    }

    /**
     * For example, a field set path "a/b" with name "c" gives "a/b/c", and a null name gives just
     * "a/b". With no field set, or a set whose path is null, the result is the name alone.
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
            // App values.
            return path;
        }
        return path + "/" + name();
    }

    @Override
    public String title() {

        return displayName();
    }

    @Override
    public String description() {

        return _defn.description();
    }

    @Override
    public String helpText() {

        return _defn.helpText();
    }

    @Override
    public FieldDefinition definition() {

        return _defn;
    }

    @Override
    public XmlType xmlType() {

        return _xtype;
    }

    public void setXmlType(XmlType xtype) {

        _xtype = xtype;
    }

    public int minOccurs() {

        return definition().minOccurs();
    }

    public int maxOccurs() {

        return definition().maxOccurs();
    }

    public boolean mandatory() {

        if (_required) {
            return true;
        }
        return _defn.mandatory();
    }

    /**
     * Notifies listeners on every call, even when the flag does not change.
     */
    public void setMandatory(boolean mandatory) {

        _required = mandatory;
        notifyOfPropertyChange(Property.MANDATORY);
    }


    @Override
    public boolean isReadOnly(FormEditMode mode) {

        return _mode.isReadOnly(mode);
    }

    public void setReadOnly() {

        _mode = FieldEditMode.READ_ONLY;
    }

    public void setMode(FieldEditMode m) {

        _mode = m;
    }

    public boolean loadAndSetToFirstEntry() {

        return _immediateLoad;
    }

    public void setLoadAndSetToFirstEntry(boolean l) {

        _immediateLoad = l;
    }

    /**
     * Returns <code>true</code> if the focus must be given to this field.
     */
    @Override
    public boolean focus() {

        return _requestFocus;
    }

    /**
     * Sets whether to give focus to this field.
     *
     * @param focus <code>true</code> to give focus to this field.
     */
    public void setFocus(boolean focus) {

        _requestFocus = focus;
        notifyOfPropertyChange(Property.FOCUS);
    }

    public FieldRenderOptions renderOptions() {

        return _ops;
    }

    public void setRenderOptions(FieldRenderOptions ops) {

        _ops = ops;
    }

    /**
     * This and the other size setters create the render options on first use, then set a single
     * property on them.
     */
    public void setWidth100() {

        if (_ops == null) {
            _ops = new FieldRenderOptions();
        }
        _ops.setWidth100();
    }

    public void setWidth(int w) {

        if (_ops == null) {
            _ops = new FieldRenderOptions();
        }
        _ops.setWidth(w);
    }

    public void setMaxWidth(int w) {

        if (_ops == null) {
            _ops = new FieldRenderOptions();
        }
        _ops.setMaxWidth(w);
    }

    public void setHeight100() {

        if (_ops == null) {
            _ops = new FieldRenderOptions();
        }
        _ops.setHeight100();
    }

    public void setHeight(int h) {

        if (_ops == null) {
            _ops = new FieldRenderOptions();
        }
        _ops.setHeight(h);
    }

    public void setMaxHeight(int h) {

        if (_ops == null) {
            _ops = new FieldRenderOptions();
        }
        _ops.setMaxHeight(h);
    }

    /**
     * Only sends a SELECT property event; the value itself is untouched.
     */
    public void selectValue() {

        notifyOfPropertyChange(Property.SELECT);
    }

    @Override
    public boolean hasBeenModified() {
        return changed();
    }

    @Override
    public DynamicHelpController dynamicHelp() {

        return _hc;
    }

    /**
     * Shares this field's definition, so that definition's occurrence count goes up by one. The
     * copy has the default edit mode and starts from the type's initial value rather than this
     * field's value.
     */
    @Override
    public FormItem<T> cleanCopyOf() {

        Field<T> cc = new Field<>(definition());
        cc.setXmlType(xmlType());
        return cc;
    }

    /**
     * The copy gets its own copy of the definition, so its occurrence count is kept apart from
     * this one, and this field's current value becomes the copy's initial value. Listeners,
     * validators and issue state are not carried over.
     */
    @Override
    public FormItem<T> copyOf(Predicate<FormItem<T>> p) {

        Field<T> cc = new Field<>(_mode, _defn.copyOf(), _value, _hc);
        cc.setXmlType(xmlType());
        return cc;
    }

    @Override
    public boolean visible() {
        return _visible;
    }

    /**
     * Shows the field.
     */
    public void show() {
        setVisible(true);
    }

    /**
     * Hides the field.
     */
    public void hide() {
        setVisible(false);
    }

    /**
     * Sets the visibility of the field.
     *
     * @param visible <code>true</code> to show the field.
     */
    @Override
    public void setVisible(boolean visible) {
        // Listeners are told only when the visibility actually changes.
        if (_visible != visible) {
            _visible = visible;
            notifyOfPropertyChange(Property.VISIBILITY);
        }
    }

    @Override
    public void addListener(FormItemListener fl) {

        if (_listeners == null) {
            _listeners = new Vector<>();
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

    @Override
    public void setFocusListener(FormItemFocusListener formItemFocusListener) {
        _focusListener = formItemFocusListener;
    }

    @Override
    public FormItemFocusListener focusListener() {
        return _focusListener;
    }

    /**
     * Validators run in the order they were added.
     */
    public void addValueValidator(FieldValueValidator validator) {

        if (_validators == null) {
            _validators = new ArrayList<>(2);
        }
        _validators.add(validator);
    }

    public void removeValueValidator(FieldValueValidator validator) {

        if (_validators == null) {
            return;
        }
        _validators.remove(validator);
    }

    @Override
    public void reset() throws Throwable {

        reset(true);
    }

    /**
     * Restores the initial value through setValue, so nothing happens when the value is already
     * equal to it.
     */
    public void reset(boolean fireEvents) throws Throwable {

        setValue(_initialValue, null, fireEvents);
    }

    @Override
    public boolean changed() {

        if (ObjectUtil.equals(_initialValue, _value)) {
            return false;
        }
        return true;
    }

    /**
     * A missing mandatory value counts only when the field belongs to a form that rejects missing
     * mandatory values, and an error issue counts only when a form rejects invalid values. So a
     * field with no form is always valid: a null mandatory value gets marked ERROR by
     * validateType, but both checks here need _form to be non-null.
     */
    @Override
    public Validity valid() {
        if (!enabled()) {
            // disabled fields are always valid.
            return IsValid.INSTANCE;
        }
        if ((_value == null) &&
                (mandatory()) &&
                (_form != null) &&
                (!_form.allowMissingMandatory())) {
            return new IsNotValid("mandatory field " + path() + " is missing a value");
        }

        if (_issue == null) {
            return IsValid.INSTANCE;
        }

        if (_issue.isError()) {
            // Issue is error at this point. Check if this is allowed.
            if ((_form != null) && (!_form.allowInvalid())) {
                return new IsNotValid("field " + path() + " is invalid: " + _reasonForIssue);
            }
        }
        // Warning is permitted.
        return IsValid.INSTANCE;
    }

    @Override
    public Issue issue() {
        return _issue;
    }

    @Override
    public String reasonForIssue() {
        return _reasonForIssue;
    }

    /**
     * Replaces the issue only when there is none, or when a warning is present with a different
     * reason, so a warning never overwrites an error.
     */
    public void markWarning(String reason) {
        if (_issue == null || (_issue.isWarning() && !ObjectUtil.equals(_reasonForIssue, reason))) {

            _issue = Issue.WARNING;
            _reasonForIssue = reason;
            notifyOfPropertyChange(Property.VALIDITY);
        }
    }

    /**
     * Listeners are told only when the kind of issue or its reason differs from what is already
     * stored.
     */
    public void markInvalid(String reason) {

        Issue issue = Issue.ERROR;
        if (_form != null && _form.allowInvalid()) {
            issue = Issue.ALLOWED_ERROR;
        }
        if (_issue == null || !_issue.equals(issue) || !ObjectUtil.equals(_reasonForIssue, reason)) {
            _issue = issue;
            _reasonForIssue = reason;
            notifyOfPropertyChange(Property.VALIDITY);
        }
    }

    /**
     * Clears warnings as well as errors.
     */
    @Override
    public void clearInvalid() {
        if (_issue == null) {
            return;
        }
        _issue = null;
        _reasonForIssue = null;
        notifyOfPropertyChange(Property.VALIDITY);
    }

    private void notifyOfPropertyChange(Property property) {
        if (_listeners != null) {
            for (FormItemListener l : _listeners) {
                l.itemPropertyChanged(this, property);
            }
        }
    }

    @Override
    public boolean hasSomeValue() {
        if (_value == null) {
            return false;
        }
        return true;
    }

    @Override
    public boolean hasInitialValue() {

        if (_initialValue == null) {
            return false;
        }
        return true;
    }

    /**
     * Unlike valid(), this ignores whether the field is enabled and what the form allows.
     */
    @Override
    public boolean haveMissingMandatory() {

        if (mandatory() && (_value == null)) {
            return true;
        }
        return false;
    }

    /**
     * A null value never counts here, and neither does a warning; only ERROR and ALLOWED_ERROR do.
     */
    @Override
    public boolean haveInvalidValue() {

        if (_value == null) {
            return false;
        }
        if (_issue == null) {
            return false;
        }
        if (_issue.isError()) {
            return true;
        }
        if (_issue.isAllowedError()) {
            return true;
        }
        return false;
    }

    public T initialValue() {

        return _initialValue;
    }

    @Override
    public T value() {

        return _value;
    }

    public T value(T defaultValue) {

        if (_value == null) {
            return defaultValue;
        }
        return _value;
    }

    @Override
    public String valueAsString() {

        return valueAsServerString();
    }

    /**
     * Returns the value of the field formatted for the server. If there is
     * no value, returns the preset value of a constant data type, otherwise
     * <code>null</code>.
     *
     * @return The value.
     */
    public String valueAsServerString() {

        if (_value == null) {
            // There is no value. Is this a constant data type?
            DataType dt = _defn.type();
            if (dt instanceof ConstantType) {
                // We have a constant data type. Return its preset value.
                ConstantType ct = (ConstantType) dt;
                return ct.constValue();
            }
            return null;
        }

        return _defn.type().formatForServer(_value);
    }

    public void setInitialValue(T value) throws Throwable {

        setInitialValue(value, true);
    }

    /**
     * The initial value is stored before setValue. So when the new value equals the current one,
     * setValue returns early, but the baseline still moves and changed() becomes false.
     */
    public void setInitialValue(T value, boolean fireEvents) throws Throwable {

        _initialValue = value;
        setValue(value, null, fireEvents);
    }

    public void setValue(T value) throws Throwable {

        setValue(value, null);
    }

    public void setValue(T value, boolean fireEvents) throws Throwable {

        setValue(value, null, fireEvents);
    }

    public void setValue(T value, FormItemListener source) throws Throwable {

        setValue(value, source, true);
    }

    /**
     * An equal value returns at once, so it triggers no validation and no events.
     * validateType(false) only runs the type check, and the custom chain below starts even if that
     * check has just marked the field invalid. A null value skips the validators. When fireEvents
     * is false, the chain still runs but reports nothing to listeners.
     */
    private void setValue(T value, FormItemListener source, boolean fireEvents) throws Throwable {

        if (ObjectUtil.equals(_value, value)) {
            return;
        }
        _value = value;
        validateType(false);

        if (_fs != null) {
            if (_fs.valid().valid()) {
                _fs.clearInvalid();
            }
        }

        if (_validators == null) {
            if (fireEvents) {
                fireValueChange(source);
            }
        } else {
            if (_validation != null) {
                _validation.abort();
                _validation = null;
            }
            if (value == null) {
                if (fireEvents) {
                    fireValueChange(source);
                }
            } else {
                _validation = new Validation(_validators, source, fireEvents);
                _validation.validate();
            }
        }
    }

    public static void setDefaultAutoTrimStrings(boolean trim) {

        _defaultTrim = trim;
    }

    /**
     * Unlike setValue, this also runs the custom validators once the type check passes.
     */
    @Override
    public void validate() throws Throwable {

        validateType(true);
    }

    /**
     * The issue is cleared first so an old reason does not outlive a new check, and a disabled
     * field ends with no issue. A null mandatory value becomes a warning only when the form allows
     * missing values; otherwise, including when there is no form, it becomes an error.
     */
    private void validateType(boolean callValidators) throws Throwable {

        clearInvalid();

        if (enabled()) {
            if (value() == null) {
                if (mandatory()) {
                    if (form() != null && form().allowMissingMandatory()) {
                        markWarning("This field is recommended and should have some value");
                    } else {
                        markInvalid("This field is mandatory and must have some value");
                    }
                }
            } else {
                // The chain started here has no source, fires no events and is not stored in
                // _validation, so a later setValue cannot abort it.
                definition().type().validate(value(), new ValidationHandler() {

                    @Override
                    public void valid(Object value) throws Throwable {

                        if (callValidators) {
                            if (_validators != null) {
                                new Validation(_validators, null, false).validate();
                            }
                        }
                    }

                    @Override
                    public void invalid(Object value, String reason) {

                        markInvalid(reason);
                    }

                });
            }
        }
    }

    /**
     * Clearing _validation marks the chain as finished. The listener that supplied the value is
     * skipped so it is not told about its own change, while state-change listeners are always
     * notified.
     */
    private void fireValueChange(FormItemListener source) throws Throwable {

        _validation = null;

        if (_listeners != null) {
            for (int i = 0; i < _listeners.size(); i++) {
                FormItemListener l = _listeners.get(i);
                if ((source == null) || (source != l)) {
                    l.itemValueChanged(this);
                }
            }
        }

        if (_changeListeners != null) {
            for (StateChangeListener l : _changeListeners) {
                l.notifyOfChangeInState();
            }
        }
    }

    /**
     * Setting null means any custom validators are skipped.
     */
    @Override
    public void clear() throws Throwable {
        setValue(null);
    }

    public void clear(boolean fireEvents) throws Throwable {
        setValue(null, null, fireEvents);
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
    public void setEnabled(boolean enabled) throws Throwable {

        setEnabled(enabled, true);
    }

    /**
     * Acts only on a real change: the value-change event fires first, if requested, and then the
     * ENABLED property event. The field is not revalidated here.
     */
    public void setEnabled(boolean enabled, boolean fireEvents) throws Throwable {
        if (_enabled != enabled) {
            _enabled = enabled;
            if (fireEvents)
                fireValueChange(null);
            notifyOfPropertyChange(Property.ENABLED);
        }
    }

    @Override
    public void removed() {

        _defn.decOccurences();
    }

    @Override
    public void addChangeListener(StateChangeListener listener) {

        if (_changeListeners == null) {
            _changeListeners = new Vector<>(2);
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

    @Override
    public void visit(FormItemVisitor visitor) {

        visitor.visit(this);
    }

    /**
     * Writes nothing when there is no value or the predicate rejects the field. With trimming on,
     * "  abc " is written as "abc" and "   " as null. A definition with no name writes the value
     * as the element's own value rather than as a named child.
     */
    @Override
    public void save(XmlWriter w, Predicate<FormItem<T>> p) throws Throwable {

        if (!hasSomeValue()) {
            return;
        }
        if (p != null && !p.doEval(this)) {
            return;
        }

        String value = valueAsServerString();

        if (value != null && _defaultTrim) {
            String s = value.trim();
            if (s.length() == 0) {
                value = null;
            } else {
                value = s;
            }
        }

        if (_defn.name() == null) {
            w.appValue(value);
        } else {
            w.add(_defn.name(), value);
        }
    }

    /**
     * Makes the current value the new baseline so changed() returns false, without firing any
     * events.
     */
    @Override
    public void updateInitialValues() {

        _initialValue = _value;
    }

    public void setStyle(Style s) {

        if (_ops == null) {
            _ops = new FieldRenderOptions();
        }
        _ops.setStyle(s);
    }


    /**
     * Null until some render option has been set.
     */
    public Style style() {

        if (_ops == null) {
            return null;
        }
        return _ops.style();
    }
}
