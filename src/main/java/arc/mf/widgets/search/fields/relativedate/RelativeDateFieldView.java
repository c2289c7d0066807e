/*
 * Keeps a RelativeDateField in step with a label, an amount text box and a unit combo box.
 * Pressing Enter in the box, leaving the box, or picking a unit each runs setValue, which parses
 * the trimmed text and passes the number, or null, to the field together with the chosen unit. A
 * view is built either around an existing field, whose amount is copied into the box, or from a
 * saved element. In the second case the element's field child is restored first, because building
 * the controls reads the field's label and unit.
 */
package arc.mf.widgets.search.fields.relativedate;

import arc.exception.ThrowableUtil;
import arc.mf.widgets.search.fields.FieldView;
import arc.xml.XmlDoc;

import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

/**
 * A label above a number box and a unit chooser (hours, days, weeks, months, years). The field
 * takes the number when it is a whole number of at least zero; other text clears the field.
 */
public class RelativeDateFieldView extends FieldView {

	public final static String PERSISTENCE_KEY = "RelativeDateFieldView";

	private VBox _main;
	private Text _label;
	private TextField _amount;
	private ComboBox<RelativeDateField.Unit> _unit;

	public RelativeDateFieldView(RelativeDateField field) throws Throwable {
		super(field);
		createControls();
		if (field.amount() != null) {
			_amount.setText(String.valueOf(field.amount()));
		}
	}

	public RelativeDateFieldView(XmlDoc.Element e) throws Throwable {
		super(e);
		// Must come before createControls, which reads label() and field().unit() and would find
		// no field otherwise.
		setField(new RelativeDateField(e.element("field")));
		createControls();
	}

	private void createControls() throws Throwable {
		_main = new VBox();
		_label = new Text();
		_label.setText(label());
		setLabelToolTip(_label);

		_amount = new TextField();
		_amount.setPrefColumnCount(4);
		_amount.setOnAction(event -> setValue());
		// Losing focus (newValue false) commits the text, so leaving the box without pressing
		// Enter still updates the field.
		_amount.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (!newValue) {
				setValue();
			}
		});
		_unit = new ComboBox<RelativeDateField.Unit>();
		_unit.getItems().addAll(RelativeDateField.Unit.values());
		_unit.setValue(field().unit());
		_unit.setOnAction(event -> setValue());
		HBox.setHgrow(_amount, Priority.ALWAYS);

		_main.getChildren().addAll(_label, new HBox(5, _amount, _unit));
		getChildren().add(_main);
		prefWidthProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue != null) {
				_main.setPrefWidth(newValue.doubleValue());
			}
		});
	}

	private void setValue() {
		ThrowableUtil.runWithError("Setting relative date search field", new ThrowableUtil.RunnableWithError() {
			public void run() throws Throwable {
				Integer n = null;
				try {
					// For example " 7 " gives 7 and "-2" gives null; "2.5", "abc" or empty text
					// throw NumberFormatException, which leaves n null.
					n = Integer.valueOf(_amount.getText().trim());
					if (n < 0) {
						n = null;
					}
				} catch (NumberFormatException e) {
					// not a number: no value
				}
				// The unit is passed even when the amount is null, so the field's unit always
				// follows the combo box.
				field().setValue(n, _unit.getValue());
			}
		});
	}

	/**
	 * AFTER reads as "in the last" and BEFORE as "before the last".
	 */
	@Override
	public String findDefaultLabel() {
		// A default label L with operator BEFORE becomes "L before the last"; any other operator
		// gives "L in the last".
		return super.findDefaultLabel() + " " + RelativeDateFieldViewFactory.words(field().operator());
	}

	@Override
	public RelativeDateField field() {
		return (RelativeDateField) super.field();
	}

	@Override
	public void setLabel(String label) {
		super.setLabel(label);
		// Only the shown text gets the colon; super receives the label as given.
		_label.setText(label + ":");
	}

	public String persistenceKey() {
		return PERSISTENCE_KEY;
	}

	public void clearValue() throws Throwable {
		_amount.clear();
		// Only the amount is cleared; the selected unit stays and is passed on with the null
		// amount.
		field().setValue(null, _unit.getValue());
	}
}
