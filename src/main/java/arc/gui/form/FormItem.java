/*
 * Declares a single form field whose value has type T. The field belongs to a Form and optionally
 * to a FieldSet, and is written out as an XML attribute or as an element. It holds display text
 * and help, enabled, visible and read-only state, and a value with its string form. It also
 * reports validity, an Issue severity and the reason for it. Registered listeners hear of value
 * changes and of changes to the Property kinds, and one focus listener can be set. Copies can be
 * whole or filtered by a predicate, and save writes to an XmlWriter under the same kind of
 * predicate.
 */
package arc.gui.form;

import arc.gui.jfx.form.item.FormItemFocusListener;
import arc.mf.client.util.CanBeBaselined;
import arc.mf.client.util.MustBeValid;
import arc.mf.client.util.Validity;
import arc.utils.Predicate;
import arc.xml.XmlWriter;

public interface FormItem<T> extends MustBeValid, CanBeBaselined {
    public enum Property {
        MANDATORY, ENABLED, VALIDITY, VISIBILITY, FOCUS, SELECT
    }

    public enum XmlType {
        ATTRIBUTE, ELEMENT
    }

    public enum Issue {
        /**
         * Each test matches only its own constant, so ALLOWED_ERROR counts as neither a warning
         * nor an error.
         */
        WARNING, ALLOWED_ERROR, ERROR;
        public boolean isWarning() {
            switch (this) {
            case WARNING:
                return true;
            default:
                return false;
            }
        }

        public boolean isAllowedError() {
            switch (this) {
            case ALLOWED_ERROR:
                return true;
            default:
                return false;
            }
        }

        public boolean isError() {
            switch (this) {
            case ERROR:
                return true;
            default:
                return false;
            }
        }
    }

    Form form();

    void setForm(Form form);

    FieldSet fieldSet();

    void setFieldSet(FieldSet fs);

    XmlType xmlType();

    String name();

    String displayName();

    String title();

    String description();

    String helpText();

    DynamicHelpController dynamicHelp();

    FieldDefinition definition();

    boolean enabled();

    void enable() throws Throwable;

    void disable() throws Throwable;

    void setEnabled(boolean e) throws Throwable;

    boolean isReadOnly(FormEditMode mode);

    boolean focus();

    Validity valid();

    void reset() throws Throwable;

    void validate() throws Throwable;

    void clearInvalid();

    Issue issue();

    String reasonForIssue();

    void addListener(FormItemListener l);

    void removeListener(FormItemListener l);

    void removeAllListeners();

    void setFocusListener(FormItemFocusListener l);

    FormItemFocusListener focusListener();

    FormItem<T> cleanCopyOf() throws Throwable;

    FormItem<T> copyOf(Predicate<FormItem<T>> include) throws Throwable;

    boolean hasSomeValue();

    boolean hasInitialValue();

    boolean haveMissingMandatory();

    boolean haveInvalidValue();

    boolean hasBeenModified();

    T value();

    String valueAsString();

    void clear() throws Throwable;

    void removed();

    boolean visible();

    void setVisible(boolean v);

    void visit(FormItemVisitor v);

    void save(XmlWriter w, Predicate<FormItem<T>> include) throws Throwable;
}
