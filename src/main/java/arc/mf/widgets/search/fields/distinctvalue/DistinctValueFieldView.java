/*
 * JavaFX editor that shows a label above a DynamicComboBox fed by the field's
 * DistinctValueListDataSource. Choosing an entry stores a one-element selection in the field, and
 * choosing the empty or null entry clears the selection. Listeners on the data source's query
 * start and finish switch the prompt to "loading ..." and back to empty. The field-based
 * constructor also preselects the field's initial value. The XML constructor rebuilds the field
 * from the "field" child and does not preselect anything.
 */
package arc.mf.widgets.search.fields.distinctvalue;

import arc.exception.ThrowableUtil;
import arc.gui.jfx.widget.combo.ComboBoxEntry;
import arc.gui.jfx.widget.input.DynamicComboBox;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.mf.widgets.search.fields.FieldView;
import arc.utils.ListUtil;
import arc.utils.StringUtil;
import arc.xml.XmlDoc;

import java.util.Collections;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class DistinctValueFieldView extends FieldView {


    private VBox _main;
    private Text _label;
    private ComboBox<ComboBoxEntry<DistinctValue>> _comboBox;
    private DistinctValue _initialValue;

    public final static String PERSISTENCE_KEY = "DistinctValueFieldView";

    public DistinctValueFieldView(DistinctValueField field) throws Throwable {
        super(field);

        createControls();

        setInitialValue(field.value());
    }


    public DistinctValueFieldView(XmlDoc.Element e) throws Throwable {
        super(e);
        // The field is set before createControls, because createControls reads
        // field().valueDataSource().
        setField(new DistinctValueField(e.element("field")));

        createControls();
    }


    private void createControls() throws Throwable {

        _main = new VBox();
        
        // This listener refers to _comboBox, which is assigned further down. It runs only on later
        // width changes, and by then _comboBox exists.
        prefWidthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                if (newValue != null) {
                    _main.setPrefWidth(newValue.doubleValue());
                    _comboBox.setPrefWidth(newValue.doubleValue());               
                }
            }           
        });

        HBox hp = new HBox();
        _label = new Text();
        _label.setText(label());
        setLabelToolTip(_label);

        hp.getChildren().add(_label);
        _main.getChildren().add(hp);

        _comboBox = new DynamicComboBox<DistinctValue>(field().valueDataSource());
        _comboBox.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                ComboBoxEntry<DistinctValue> v =
                        _comboBox.getSelectionModel().getSelectedItem();
                // Both sentinel entries map to null, which makes the field's selection an empty
                // list.
                if (v instanceof DynamicComboBox.EmptyComboBoxEntry) {
                    setValue(null);
                } else if (v instanceof DynamicComboBox.NullComboBoxEntry) {
                    setValue(null);
                } else {
                    setValue(v);
                }
            }});

        field().valueDataSource().addQueryStartedListener(
                new DistinctValueListDataSource.QueryStartedListener() {

                    public void queryStarted() {
                        setQueryState(true);
                    }
                });

        field().valueDataSource().addQueryFinishedListener(
                new DistinctValueListDataSource.QueryFinishedListener() {

                    public void queryFinished() {
                        setQueryState(false);
                    }
                });

        _main.getChildren().add(_comboBox);

        getChildren().add(_main);
    }


    private void setValue(final ComboBoxEntry<DistinctValue> v) {
        ThrowableUtil.runWithError(
                "Selecting value in DistinctValuePicker",
                new ThrowableUtil.RunnableWithError() {
                    public void run() throws Throwable {
                        if (v == null) {
                            field().setValues(null);
                        } else {
                            // The chosen entry's DistinctValue becomes the sole selected value;
                            // setValues copies the list and fires valueChanged.
                            field().setValues(ListUtil.addTo(null, v.value()));
                        }
                    }
                });
    }


    @Override
    public DistinctValueField field() {
        return (DistinctValueField) super.field();
    }


    @Override
    public void setLabel(String label) {
        super.setLabel(label);
        _label.setText(label + ":");
    }


    public void setQueryState(boolean querying) {
        // The prompt is changed inside ApplicationThread.execute, so this can be called from any
        // thread. Only a running query shows a non-empty prompt.
        ApplicationThread.execute(new Runnable() {

            @Override
            public void run() {
                if (querying) {
                    _comboBox.setPromptText("loading ...");
                } else if (_comboBox.getItems().size() == 0) {
                    _comboBox.setPromptText("");
                } else {
                    _comboBox.setPromptText("");
                }
            }
        });
    }


    public String persistenceKey() {
        return PERSISTENCE_KEY;
    }


    public void clearValue() throws Throwable {
        // The item list is cleared through ApplicationThread.execute, but the field is emptied at
        // once below. hasValueSet is therefore false before the list is cleared.
        ApplicationThread.execute(new Runnable() {

            @Override
            public void run() {
                _comboBox.getItems().clear();
                _comboBox.setPromptText("");               
            }           
        });

        field().setValues(Collections.<DistinctValue> emptyList());
    }


    /**
     * Nothing is done for null, for a value that is not a DistinctValue, or for a blank value
     * string. Otherwise the first item whose value string equals it is selected. If no item
     * matches, for example because "x" is not yet loaded, a new entry for "x" is appended and
     * selected at the last index.
     */
    private void setInitialValue(Object v) throws Throwable {

        if (v == null) {
            return;
        }
        if (!(v instanceof DistinctValue)) {
            return;
        }
        String dvn = ((DistinctValue)v).value();
        if (StringUtil.isEmptyOrNullOrWhitespace(dvn)) {
            return;
        }

        _initialValue = (DistinctValue)v;

        List<ComboBoxEntry<DistinctValue>> items = _comboBox.getItems();

        for (ComboBoxEntry<DistinctValue> item : items) {
            DistinctValue iv = item.value();
            // Items without a DistinctValue, or with a null value string, are skipped rather than
            // compared.
            if (iv != null) {
                String n =  iv.value();
                if (n != null) {
                    if (n.equals(dvn)) {
                        _comboBox.getSelectionModel().select(item);
                        return;
                    }
                }
            }
        }

        items.add(new ComboBoxEntry<DistinctValue>(_initialValue));
        _comboBox.getSelectionModel().select(items.size() - 1);
    }

}
