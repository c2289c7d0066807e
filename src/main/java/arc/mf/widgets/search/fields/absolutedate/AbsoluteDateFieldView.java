/*
 * JavaFX editor that shows a label above a DateTimePicker and edits an AbsoluteDateField. Each
 * picker state change pushes the picker's current date and time into the field through setValue,
 * and any error is reported through runWithError. The field-based constructor seeds the picker
 * with the field's date. The XML constructor rebuilds the field from the "field" child and starts
 * with an empty picker. createControls must run before initWidget, because initWidget adds _main
 * and its width listener uses both _main and _datePicker.
 */
package arc.mf.widgets.search.fields.absolutedate;

import arc.exception.ThrowableUtil;
import arc.gui.jfx.widget.input.DateTimePicker;
import arc.mf.client.util.StateChangeListener;
import arc.mf.widgets.search.fields.FieldView;
import arc.xml.XmlDoc;

import java.util.Date;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class AbsoluteDateFieldView extends FieldView {

    private VBox _main;
    private Text _label; 
    private DateTimePicker _datePicker;

    public final static String PERSISTENCE_KEY = "AbsoluteDateFieldView";

    public AbsoluteDateFieldView(AbsoluteDateField field) throws Throwable {
        super(field);
        createControls(field.value());
        initWidget(_main);
    }
    
    public AbsoluteDateFieldView(XmlDoc.Element e) throws Throwable {
        super(e);
        // The field is set before createControls, because createControls reads
        // field().includeTime() to configure the picker.
        setField(new AbsoluteDateField(e.element("field")));
        createControls(null);
        initWidget(_main);
    }

    private void initWidget(Region r) {
        getChildren().add(r);
        
        // Copies each new preferred width onto both the container and the picker so they resize
        // together.
        prefWidthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                if (newValue != null) {
                    double w = newValue.doubleValue();
                    _main.setPrefWidth(w);
                    _datePicker.setPrefWidth(w);
                }
            }         
        });
    }

    private void createControls(Object initialValue) throws Throwable {

        _main = new VBox();

        _label = new Text();
        _label.setText(label());
        setLabelToolTip(_label);

        _main.getChildren().add(_label);
        
        Date initialDate = null;
        if (initialValue != null) {
	        if (initialValue instanceof Date) {
	        	initialDate = (Date) initialValue;
	        }
        }

        // The picker's time mode follows the field's includeTime, which keeps what the user picks
        // in step with how where formats the date.
        _datePicker = new DateTimePicker(initialDate, field().includeTime(), true);
        _datePicker.addListener(new StateChangeListener() {
            public void notifyOfChangeInState() throws Throwable {
                setValue();
            }} 
        );
        _main.getChildren().add(_datePicker);
    }


    private void setValue() {
        ThrowableUtil.runWithError("Setting date search field",
                new ThrowableUtil.RunnableWithError() {
                    public void run() throws Throwable {
                        field().setValue(_datePicker.currentDateAndTime());
                    }
                });
    }


    @Override
    public String findDefaultLabel() {
        // Builds the label from the operator. For example, BEFORE with a default label of "Date"
        // gives "Date older than", and AFTER gives "Date newer than". Any other operator yields
        // null.
        switch (field().operator()) {
            case BEFORE:
                return super.findDefaultLabel() + " older than";
            case AFTER:
                return super.findDefaultLabel() + " newer than";
            default:
                return null;
        }
    }


    @Override
    public AbsoluteDateField field() {
        return (AbsoluteDateField) super.field();
    }
    

    @Override
    public void setLabel(String label) {      
        super.setLabel(label);
        // The visible text gets a trailing colon, while the base class keeps the label without it.
        _label.setText(label + ":");
    }


    public String persistenceKey() {
        return PERSISTENCE_KEY;
    }


    /**
     * The field is set to null as well as clearing the picker, so hasValueSet becomes false and
     * where returns null.
     */
    public void clearValue() throws Throwable {
        _datePicker.clear();
        field().setValue((Date) null);
    }
}
