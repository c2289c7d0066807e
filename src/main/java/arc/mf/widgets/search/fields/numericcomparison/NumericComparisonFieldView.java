/*
 * Shows a numeric comparison field as a label above a text box in a VBox. When the user presses
 * Enter or the box loses focus, the text is parsed as a long or a double depending on the data
 * type. The field then receives the raw text, or null if parsing fails. A width set on the view is
 * passed to the box and its container. The field constructor shows the field's starting value,
 * while the XML constructor rebuilds the field from its "field" child without copying a value into
 * the box.
 */
package arc.mf.widgets.search.fields.numericcomparison;

import arc.exception.ThrowableUtil;
import arc.mf.widgets.search.fields.FieldView;
import arc.xml.XmlDoc;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class NumericComparisonFieldView extends FieldView {

	private VBox _main;

	private Text _label;
	private TextField _numericTextBox;
	
	private boolean _real;

	public NumericComparisonFieldView(NumericComparisonField field) throws Throwable {
		super(field);
		createControls();
		initWidget(_main);
		// Must follow createControls, because it writes into the text box that createControls
		// builds.
		setInitialValue(field.value());
	}

	public NumericComparisonFieldView(final XmlDoc.Element e) throws Throwable {
		super(e);
		// The field must be set before createControls, since makeNumberField reads its data type.
		setField(new NumericComparisonField(e.element("field")));
		createControls();
		initWidget(_main);
	}

	private void initWidget(final Region r) {
		getChildren().add(r);
		prefWidthProperty().addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable,Number oldValue, Number newValue) {
				if (newValue != null) {
					double w = newValue.doubleValue();
					_main.setPrefWidth(w);
					_numericTextBox.setPrefWidth(w);
				}
			}
		});
	}

	private void createControls() throws Throwable{
		_main = new VBox();
		_label = new Text();
		_label.setText(label());
		setLabelToolTip(_label);
		
		makeNumberField();
		
		_main.getChildren().addAll(new Node[]{_label, _numericTextBox});
	}

	public String findDefaultLabel() 
	{
		// The operator-specific phrase is appended to the base label, e.g. LESS_THAN adds " less
		// than".
		switch (field().operator()) {
		case LESS_THAN:
			return super.findDefaultLabel() + " less than";
		case LESS_THAN_EQUAL_TO:
			return super.findDefaultLabel() + " less than or equal to";
		case GREATER_THAN:
			return super.findDefaultLabel() + " greater than";
		case GREATER_THAN_EQUAL_TO:
			return super.findDefaultLabel() + " greater than or equal to";
		case EQUAL_TO:
			return super.findDefaultLabel() + " equal to";
		}
		return null;
	}

	public NumericComparisonField field() {
		return (NumericComparisonField) super.field();
	}

	public void setLabel(String label) {
		super.setLabel(label);
		// The displayed text gets a trailing colon.
		_label.setText(label+":");
	}

	public static final String PERSISTENCE_KEY = "NumericComparisonFieldView";
	public String persistenceKey() {
		return PERSISTENCE_KEY;
	}

	public void clearValue() throws Throwable {
		_numericTextBox.clear();
		// Clearing the text fires neither the action nor the focus handler, so the field value is
		// reset explicitly.
		field().setValue(null);
	}

	private void makeNumberField() throws Throwable {
		
		String dtn = field().dataType();
	
		// Only long and integer count as whole numbers; double, float and any other type are
		// parsed as real.
		if (!dtn.equals("long") && !dtn.equals("integer")) {
			_real = true;		
		} else {
			_real = false;
		}
      	
		_numericTextBox = new TextField();
		
		_numericTextBox.setOnAction(new EventHandler<ActionEvent>() {			
			@Override
			public void handle(ActionEvent event)
			{
				setValue();
			}
		});
				
		_numericTextBox.focusedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable,
					Boolean oldValue, Boolean newValue) {
				// Commit only when focus is lost, i.e. when the new value is false.
				if(!newValue) {
					setValue();
				}	
			}
		});	
	}
	
	private void setValue() {
		ThrowableUtil.runWithError("RealTypeFormItem text changed", new ThrowableUtil.RunnableWithError() {
			@Override
			public void run() throws Throwable
			{
				String v = _numericTextBox.getText();
				// Parsing only validates; the raw text is stored. For an integer field, "3.5" or
				// empty text fails, the value becomes null and where() then adds no condition.
				try {
					if(_real) {
						Double.parseDouble(v);
					} else {
						Long.parseLong(v);
					}
					field().setValue(v);
				} catch(NumberFormatException t) {
					field().setValue(null);
				}	
			}
		});
	}
	
	/**
	 * Only string values are shown; anything else leaves the box empty.
	 */
	private  void setInitialValue(final Object v) throws Throwable {
		if(!(v!=null && v instanceof String)) return;
		_numericTextBox.setText((String) v);
	}

}
