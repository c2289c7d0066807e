/*
 * Builds a JavaFX ComboBox for a form field whose type is an EnumerationType, and keeps the combo
 * and the field in step. Fixed values are copied into the combo once. When the type has a data
 * source, the list is instead fetched on arm, on an editor click and on a key press, filtered by
 * the typed prefix, through loadAndShow and the DataSource adapter that createComboBoxDataSource
 * returns. Committing a choice writes the value back to the field. A render listener carries later
 * visibility, enabled, focus and value changes from the form into the combo.
 */
package arc.gui.jfx.form.item;

import arc.exception.ThrowableUtil;
import arc.gui.form.Field;
import arc.gui.form.FieldDefinition;
import arc.gui.form.Form;
import arc.gui.form.FormItemListener;
import arc.gui.jfx.colour.NiceColours;
import arc.gui.jfx.data.DataLoadAction;
import arc.gui.jfx.data.DataLoadHandler;
import arc.gui.jfx.data.DataSource;
import arc.gui.jfx.data.filter.Filter;
import arc.gui.jfx.data.filter.PrefixFilter;
import arc.gui.jfx.form.FormItemFactory;
import arc.gui.jfx.widget.combo.ComboBoxEntry;
import arc.gui.jfx.widget.util.DecorationUtil;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.mf.dtype.DynamicEnumerationDataHandler;
import arc.mf.dtype.DynamicEnumerationDataSource;
import arc.mf.dtype.EnumerationType;
import arc.utils.CollectionUtil;
import arc.utils.ListUtil;
import arc.utils.ObjectUtil;
import arc.utils.StringUtil;
import arc.utils.Transform;
import arc.utils.Transformer;

import java.util.List;
import java.util.Vector;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.scene.text.Text;

import util.IncompleteImplementationException;

public class EnumerationTypeFormItem<T> implements FormItem<T> {

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Region create(Form form, final Field<T> f, FormItemFocusListener fl, FormSubmitOnEnter fse) {

        FieldDefinition defn = f.definition();
        // The cast fails at runtime if the field's type is not an EnumerationType.
        EnumerationType<T> type = (EnumerationType<T>) defn.type();
        Region w;
        // TODO Multiselect?
        if (type.multiSelect()) {
            IncompleteImplementationException.throwUnchecked("No multiselect in EnumerationTypeFormItem yet");
            w = null;
        } else {
            w = createSingleSelect(form, f, fl, type);
        }
        return w;
    }

    @SuppressWarnings("rawtypes")
    private static <T> Region createSingleSelect(Form form, final Field f, FormItemFocusListener fl,
                                                 EnumerationType<T> type) {

        final ComboBox<T> cb = new ComboBox<T>();

        // Add colours to the border using the decorator pattern
        DecorationUtil.setBorderColour(cb, NiceColours.GREY_CCC);

        // Populate
        final boolean dynamic = type.dataSource() != null;
        // ds stays null for fixed values, and every later use of it sits behind the dynamic flag.
        final DataSource<ComboBoxEntry<T>> ds;
        if (dynamic) {
            ds = createRemoteDataSource(type);
        } else {
            ds = null;
            // For fixed values only each Value's payload goes into the items. Titles and
            // descriptions are dropped, so the combo shows the payload through its default string
            // conversion.
            List<T> values = Transform.transformNE(type.values(), new Transformer<EnumerationType.Value<T>, T>() {
                @Override
                public T transform(EnumerationType.Value<T> input) throws Throwable {
                    return input.value();
                }
            });
            if (CollectionUtil.isNotEmpty(values)) {
                cb.getItems().addAll(values);
            }
        }
        // The field's enabled flag controls whether the editor accepts typing, not the control's
        // disabled state.
        cb.editableProperty().set(f.enabled());
        cb.visibleProperty().set(f.visible());
        cb.setVisibleRowCount(10);
        // A null field value leaves the combo with no selection.
        if (f.value() != null) {
            cb.setValue((T) f.value());
        }
        // A placeholder is set only when the type gives a non-blank empty message; the combo shows
        // it when its item list is empty.
        String empty = type.emptyMessage();
        if (!StringUtil.isEmptyOrNullOrWhitespace(empty)) {
            cb.setPlaceholder(new Text(empty));
        }

        cb.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Repeated notifications with an unchanged value are dropped, and a null focus
                // listener means focus changes are not reported.
                if (ObjectUtil.equals(newValue, oldValue)) {
                    return;
                }
                if (fl != null) {
                    if (newValue) {
                        fl.focusOn(f);
                    } else {
                        fl.focusOff(f);
                    }
                }
            }
        });

        // Dynamic values are (re)loaded from the data source, filtered by the typed prefix
        if (dynamic) {
            // The listener runs on every change of armed, in either direction, and reloads the
            // list each time.
            cb.armedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    ThrowableUtil.runWithError("Mouse click in EnumationTypeFormItem", new ThrowableUtil.RunnableWithError() {
                        @Override
                        public void run() throws Throwable {
                            loadAndShow(cb, ds);
                        }
                    });
                }
            });
        }
        cb.getEditor().setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // A click in the editor refetches the list for a dynamic type, but only opens the
                // popup over the fixed items otherwise.
                if (dynamic) {
                    ThrowableUtil.runWithError("Mouse click in EnumationTypeFormItem", new ThrowableUtil.RunnableWithError() {
                        @Override
                        public void run() throws Throwable {
                            loadAndShow(cb, ds);
                        }
                    });
                } else {
                    cb.show();
                }
            }
        });
        if (dynamic) {
            cb.getEditor().setOnKeyPressed(new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent event) {
                    // Tab is ignored so that moving focus out of the combo does not start a fetch.
                    if (event.getCode() == KeyCode.TAB) {
                        return;
                    }
                    // A key-pressed event arrives before the typed character reaches the editor's
                    // text, so the load is queued in order to read the updated text.
                    ApplicationThread.executeAsync(new Runnable() {
                        @Override
                        public void run() {
                            ThrowableUtil.runWithError("Key press in EnumationTypeFormItem", new ThrowableUtil.RunnableWithError() {
                                @Override
                                public void run() throws Throwable {
                                    loadAndShow(cb, ds);
                                }
                            });
                        }
                    });
                }
            });
        }

        cb.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            @SuppressWarnings("unchecked")
            public void handle(ActionEvent event) {
                ThrowableUtil.runWithError("EnumerationType action event", new ThrowableUtil.RunnableWithError() {
                    @Override
                    public void run() throws Throwable {
                        // An editable combo commits its editor's text: the entry shown with that
                        // text is the value picked.
                        Object v = cb.getValue();
                        // When the committed value is text, it is swapped for the last item whose
                        // String.valueOf matches it. For example, with Integer items 1, 2 and 3
                        // and the text "2", v becomes the Integer 2. If nothing matches, the raw
                        // String is passed to setValue.
                        for (T i : cb.getItems()) {
                            if (v instanceof String && !(i instanceof String) && v.equals(String.valueOf(i))) {
                                v = i;
                            }
                        }
                        f.setValue(v);
                    }
                });
            }
        });

        form.addRenderListener(f, new FormItemListener<String>() {

            @Override
            public void itemPropertyChanged(arc.gui.form.FormItem<String> f, arc.gui.form.FormItem.Property property) {
                switch (property) {
                case VISIBILITY:
                    cb.setVisible(f.visible());
                    break;
                case ENABLED:
                    // Editability and style are refreshed together when the field is enabled or
                    // disabled.
                    cb.editableProperty().set(f.enabled());
                    FormItemFactory.updateStyle(cb, f);
                    break;
                case FOCUS:
                    // Focus is only ever requested here. A model change to unfocused does not move
                    // focus away from the combo.
                    if (f.focus()) {
                        cb.requestFocus();
                    }
                    break;
                default:
                    break;

                }
            }

            @Override
            public void itemValueChanged(arc.gui.form.FormItem<String> f) {
                // The editor is rewritten, using valueAsString, only when the field value differs
                // from the text already shown.
                if (!ObjectUtil.equals(f.value(), cb.getEditor().getText())) {
                    cb.getEditor().textProperty().set(f.valueAsString());
                }
            }
        });

        return cb;
    }

    /**
     * Fetches entries 0 to 100 that match the editor's text and shows them. Blank text sends no
     * filter at all.
     */
    protected static <T> void loadAndShow(final ComboBox<T> cb, DataSource<ComboBoxEntry<T>> ds) throws Throwable {
        String v = cb.getEditor().getText();
        PrefixFilter f = StringUtil.isEmptyOrNullOrWhitespace(v) ? null : new PrefixFilter(v);
        ds.load(f, 0, 100, new DataLoadHandler<ComboBoxEntry<T>>() {

            @Override
            public void updateTotal(long total) {

            }

            @Override
            public void loaded(long start, long end, long total, List<arc.gui.jfx.widget.combo.ComboBoxEntry<T>> entries,
                    DataLoadAction action) {
                // A null or empty result returns here, which leaves the current items and popup as
                // they were.
                if (ListUtil.isEmpty(entries)) {
                    return;
                }
                final List<T> ls = Transform.transformNE(entries, new Transformer<ComboBoxEntry<T>, T>() {
                    @Override
                    public T transform(ComboBoxEntry<T> input) throws Throwable {
                        return input.value();
                    }
                });
                // Widget changes are wrapped in ApplicationThread.execute rather than made
                // directly inside the data callback, since JavaFX controls must be changed on the
                // FX application thread.
                ApplicationThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        cb.getItems().clear();
                        cb.getItems().addAll(ls);
                        cb.setVisibleRowCount(10);
                        // The typed text is set again and the caret moved to its end, so that the
                        // prefix stays in the editor after the items are replaced and typing
                        // continues from there.
                        if (v != null) {
                            TextField t = cb.getEditor();
                            t.setText(v);
                            t.positionCaret(v.length());
                        }

                        // The popup is opened in a separate task with a delay of 50, after the new
                        // items are in place.
                        ApplicationThread.executeAsync(new Runnable() {
                            @Override
                            public void run() {
                                cb.show();
                            }
                        }, 50);
                    }
                });
            }
        });
    }

    private static <T> DataSource<ComboBoxEntry<T>> createRemoteDataSource(EnumerationType<T> type) {
        return createComboBoxDataSource(type.dataSource());
    }

    /**
     * Adapts a DynamicEnumerationDataSource to the DataSource used by loadAndShow. It reports
     * itself as remote with cursor support, and it turns each batch of EnumerationType values into
     * ComboBoxEntry objects.
     */
    public static <T> DataSource<ComboBoxEntry<T>> createComboBoxDataSource(final DynamicEnumerationDataSource ds) {
        return new DataSource<ComboBoxEntry<T>>() {

            @Override
            public boolean isRemote() {
                return true;
            }

            @Override
            public boolean supportCursor() {
                return true;
            }

            @Override
            public void load(Filter f, long start, long end, final DataLoadHandler<ComboBoxEntry<T>> lh)
                    throws Throwable {
                String prefix = null;
                // Only a PrefixFilter supplies a prefix. Any other filter, or no filter, passes a
                // null prefix to retrieve.
                if (f instanceof PrefixFilter) {
                    PrefixFilter pf = (PrefixFilter) f;
                    prefix = pf.prefix();
                }
                // start and end are passed through unchanged, so loadAndShow's range of 0 to 100
                // reaches retrieve as given.
                ds.retrieve(prefix, start, end, new DynamicEnumerationDataHandler<T>() {

                    @Override
                    public void process(long start, long end, long total, List<EnumerationType.Value<T>> values) {
                        // Null values are forwarded as null entries with a null action, which
                        // loadAndShow's handler treats as empty.
                        if (values == null) {
                            lh.loaded(start, end, total, null, null);
                            return;
                        }
                        // Each value keeps its title, payload and description in its entry, and
                        // the batch is delivered with REPLACE.
                        List<ComboBoxEntry<T>> cbes = new Vector<ComboBoxEntry<T>>(values.size());
                        for (EnumerationType.Value<T> v : values) {
                            cbes.add(new ComboBoxEntry<T>(v.title(), v.value(), v.description()));
                        }
                        lh.loaded(start, end, total, cbes, DataLoadAction.REPLACE);
                    }
                });
            }
        };
    }
}
