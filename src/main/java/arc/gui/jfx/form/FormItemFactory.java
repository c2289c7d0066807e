/*
 * Turns form model items into JavaFX nodes by looking up a renderer in a map keyed by data type
 * name. A Field is resolved to its type name and rendered through the registered FormItem, except
 * that a read-only non-custom field that is not a boolean is shown as constant text. A FieldGroup
 * is passed to the FormFactory and rendered as a nested dynamic form. Each field widget gets a
 * render listener that repaints its background when validity changes, so its colour follows the
 * field's current issue and enabled state. Callers can add or override renderers through
 * addFormItem after construction.
 */
package arc.gui.jfx.form;

import arc.gui.form.CustomField;
import arc.gui.form.Field;
import arc.gui.form.FieldGroup;
import arc.gui.form.Form;
import arc.gui.form.FormItemListener;
import arc.gui.jfx.colour.NiceColours;
import arc.gui.jfx.form.item.ConstantTypeFormItem;
import arc.gui.jfx.form.item.FormItem;
import arc.gui.jfx.form.item.FormItemFocusListener;
import arc.gui.jfx.form.item.FormSubmitOnEnter;
import arc.gui.jfx.form.item.GenericFormItem;
import arc.mf.dtype.DataType;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;

public class FormItemFactory {

    /**
     * Background colours used by setStyleForIssue; a disabled field gets the disabled colour
     * whatever issue it has.
     */
    public static final Color ERROR_BACKGROUND_COLOUR = Color.rgb(252, 134, 148);
    public static final Color WARNING_BACKGROUND_COLOUR = Color.rgb(243, 146, 68);
    public static final Color VALID_BACKGROUND_COLOUR = NiceColours.WHITE;
    public static final Color DISABLED_BACKGROUND_COLOUR = NiceColours.GREY_CCC;

    private static class INVISIBLE implements FormItem {
        @Override
        public Region create(Form form, Field f, FormItemFocusListener fl, FormSubmitOnEnter fse) {
            return null;
        }
    }

    /**
     * Maps a data type name to its renderer; createFormItem throws an AssertionError for any name
     * missing here, so a data type must be registered before a form using it is built.
     */
    private Map<String, FormItem> _formItemRegistry = new HashMap<>();

    /**
     * Renderer for read-only fields, a separate instance from the one registered under constant.
     */
    private final ConstantTypeFormItem _constantTypeFormItem;

    private FormFactory _formFactory;

    public FormItemFactory(FormFactory formFactory) {

        _formFactory = formFactory;
        _constantTypeFormItem = new ConstantTypeFormItem();
        // Filled in the constructor so the map is complete before any createFormItem call.
        initializeDefaults();
    }

    private void initializeDefaults() {
        _formItemRegistry.put("string", new arc.gui.jfx.form.item.StringTypeFormItem());
        _formItemRegistry.put("file", new arc.gui.jfx.form.item.FileFormItem());
        _formItemRegistry.put("text", new arc.gui.jfx.form.item.TextTypeFormItem());
        _formItemRegistry.put("date", new arc.gui.jfx.form.item.DateTypeFormItem());
        
        _formItemRegistry.put("boolean", new arc.gui.jfx.form.item.BooleanTypeFormItem());
        
        _formItemRegistry.put("number-with-units", new arc.gui.jfx.form.item.IntegerWithUnitFormItem());
        _formItemRegistry.put("integer", new arc.gui.jfx.form.item.IntegerTypeFormItem());
        // Several names share a renderer class: asset and long reuse the integer item, and many
        // types fall back to GenericFormItem; each entry still gets its own instance.
        _formItemRegistry.put("asset", new arc.gui.jfx.form.item.IntegerTypeFormItem());
        
        _formItemRegistry.put("password", new arc.gui.jfx.form.item.PasswordTypeFormItem());
        _formItemRegistry.put("enumeration", new arc.gui.jfx.form.item.EnumerationTypeFormItem<>());
        
        
        _formItemRegistry.put("long", new arc.gui.jfx.form.item.IntegerTypeFormItem());        
        _formItemRegistry.put("float", new arc.gui.jfx.form.item.GenericFormItem());
        _formItemRegistry.put("double", new arc.gui.jfx.form.item.GenericFormItem());
        _formItemRegistry.put("constant", new arc.gui.jfx.form.item.ConstantTypeFormItem());
        _formItemRegistry.put("identifier", new arc.gui.jfx.form.item.GenericFormItem());
        _formItemRegistry.put("object", new arc.gui.jfx.form.item.GenericFormItem());

        _formItemRegistry.put("null", new GenericFormItem());

        _formItemRegistry.put("url", new arc.gui.jfx.form.item.GenericFormItem());
        _formItemRegistry.put("keyword", new arc.gui.jfx.form.item.GenericFormItem());
        _formItemRegistry.put("document", new arc.gui.jfx.form.item.GenericFormItem());
        _formItemRegistry.put("email-address", new arc.gui.jfx.form.item.EmailTypeFormItem());
        
        _formItemRegistry.put("citeable-id", new arc.gui.jfx.form.item.CiteableIdTypeFormItem());

        _formItemRegistry.put("replica-id", new arc.gui.jfx.form.item.GenericFormItem());
        
        _formItemRegistry.put("user", new arc.gui.jfx.form.item.UserTypeFormItem());
    }
    
    /**
     * Dispatches on the kind of model item and returns null for any item that is neither a Field
     * nor a FieldGroup; groups get no validity listener here.
     */
    public Node widgetFor(Form form, arc.gui.form.FormItem fi, FormItemFocusListener fl, FormSubmitOnEnter fse)
    {
        if (fi instanceof Field) {
            return widgetFor(form, (Field)fi, fl, fse);
        } else if (fi instanceof FieldGroup) {
            return _formFactory.createDynamicForm(form, (FieldGroup)fi, true, fse);
        }
        return null;
    }
    
    private Node widgetFor(Form form, Field f, FormItemFocusListener fl, FormSubmitOnEnter fse)
    {
        Node w = createFormItem(form, f, fl, fse);
        // A renderer may return no widget; then no listener is attached and nothing is shown for
        // the field.
        if (w == null) return null;
        // Keeps the background in step with later validation; only VALIDITY changes restyle, and
        // value changes are ignored.
        form.addRenderListener(f, new FormItemListener() {
            
            @Override
            public void itemValueChanged(arc.gui.form.FormItem f) {                
            }
            
            @Override
            public void itemPropertyChanged(arc.gui.form.FormItem f, arc.gui.form.FormItem.Property property) {
                switch(property) {
                    case VALIDITY:
                        setStyleForIssue(w, f.issue(), f.enabled());
                        break;
                    default:
                        break;
                }
            }
        });
        // The initial style is applied here because the listener only fires on later property
        // changes.
        setStyleForIssue(w, f.issue(), f.enabled());
        return w;        
    }
    
    /**
     * Only Region widgets are restyled. Precedence is disabled, then no issue (valid), then error
     * versus warning; for example, an enabled field whose issue is not an error gets the orange
     * warning fill.
     */
    private static void setStyleForIssue(Node w, arc.gui.form.FormItem.Issue issue, boolean enabled)
    {
        if (!(w instanceof Region)) return;
        Region r = (Region)w;
        
        Background b;
        if (!enabled) {            
            b = new Background(new BackgroundFill(DISABLED_BACKGROUND_COLOUR, null, null));
        } else if (issue == null) {            
            b = new Background(new BackgroundFill(VALID_BACKGROUND_COLOUR, null, null));
        } else {            
            if (issue.isError()) {
                b = new Background(new BackgroundFill(ERROR_BACKGROUND_COLOUR, null, null));
            } else {
                b = new Background(new BackgroundFill(WARNING_BACKGROUND_COLOUR, null, null));
            }          
        }
        r.setBackground(b);        
    }

    public Region createFormItem(Form form, Field field, FormItemFocusListener fl, FormSubmitOnEnter fse) {

        boolean isCustomField = field instanceof CustomField;
        String dataTypeName;

        //
        // Normally the data type should come from the dataTypeDefinition.
        // The custom type field it a special case for fields without datatype
        // definitions.
        //
        if (isCustomField) {
            // A custom field names its own type because it may have no definition.
            dataTypeName = ((CustomField) field).type();
        } else {
            dataTypeName = field.definition().type().name();
        }

        // If the field is read only we simply display it as a piece of text.
        if (field.isReadOnly(form.editMode())) {
            // we allow the boolean (checkbox) to be displayed as a widget.
            if (!isCustomField) {
                // if it isn't a custom field whose data type we might not know
                // OR its not a boolean we render as plain text
                if (!dataTypeName.equals("boolean")) {
                    // Read-only text takes no focus listener.
                    return _constantTypeFormItem.create(form, field, null, fse);
                }
            }
        }

        // Custom fields reach this lookup even when read-only, as do read-only booleans, so their
        // renderer receives the read-only field.
        FormItem formItem = _formItemRegistry.get(dataTypeName);

        if (formItem != null) {
            return formItem.create(form, field, fl, fse);
        } else {
            // we don't know how to render this data type.
            throw new AssertionError("Unknown field type cannot be mapped: " + dataTypeName);
        }

    }

    public void addFormItem(DataType dataType, FormItem formItem) {
        // Registers under the type's name and replaces any existing entry with that name,
        // including the defaults.
        _formItemRegistry.put(dataType.name(), formItem);
    }

    /**
     * Restyles a widget on demand, using the same rules as the render listener.
     */
    public static void updateStyle(Node w, arc.gui.form.FormItem f)
    {
        setStyleForIssue(w, f.issue(), f.enabled());
    }
}
