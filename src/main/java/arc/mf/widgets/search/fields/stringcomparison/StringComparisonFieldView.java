/*
 * Shows a text comparison field as a label above a text box, and passes what is typed to the
 * field. One constructor wraps a given field and copies its value into the box. The other rebuilds
 * the field from the saved element's "field" child. Both then build the controls and install them
 * through initWidget.
 */
package arc.mf.widgets.search.fields.stringcomparison;

import arc.exception.ThrowableUtil;
import arc.mf.widgets.search.fields.FieldView;
import arc.xml.XmlDoc;

import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

/**
 * Labelled text box for a text comparison field. The text reaches the field on Enter and when the
 * box loses focus; empty text clears the field's value.
 */
public class StringComparisonFieldView extends FieldView {

	public static final String PERSISTENCE_KEY = "StringComparisonFieldView";

	private VBox _main;
	private Text _label;
	private TextField _textBox;

	public StringComparisonFieldView(StringComparisonField field) throws Throwable {
		super(field);
		createControls();
		initWidget(_main);
		if (field.value() != null) {
			_textBox.setText(field.value());
		}
	}

	public StringComparisonFieldView(final XmlDoc.Element e) throws Throwable {
		super(e);
		// The field has to be set before createControls, which reads its label.
		setField(new StringComparisonField(e.element("field")));
		createControls();
		initWidget(_main);
	}

	/**
	 * Makes the controls this view's child and keeps the box and its container as wide as the
	 * view's preferred width; a null width is ignored.
	 */
	private void initWidget(final Region r) {
		getChildren().add(r);
		prefWidthProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue != null) {
				double w = newValue.doubleValue();
				_main.setPrefWidth(w);
				_textBox.setPrefWidth(w);
			}
		});
	}

	private void createControls() throws Throwable {
		_main = new VBox();
		_label = new Text();
		_label.setText(label());
		setLabelToolTip(_label);

		_textBox = new TextField();
		_textBox.setOnAction(event -> setValue());
		_textBox.focusedProperty().addListener((observable, oldValue, newValue) -> {
			// A false value means focus was lost, so the text is committed; gaining focus does
			// nothing.
			if (!newValue) {
				setValue();
			}
		});
		_main.getChildren().addAll(new Node[] { _label, _textBox });
	}

	private void setValue() {
		// The field's setter can throw Throwable, which the event handlers cannot pass on, so the
		// call runs through runWithError.
		ThrowableUtil.runWithError("Text search field changed", new ThrowableUtil.RunnableWithError() {
			@Override
			public void run() throws Throwable {
				String v = _textBox.getText();
				// Null stops the field from adding a condition to the query.
				field().setValue(v == null || v.isEmpty() ? null : v);
			}
		});
	}

	public String findDefaultLabel() {
		// The operator's words follow the inherited label, so STARTS_WITH gives, for example,
		// "Name starts with".
		return super.findDefaultLabel() + " " + StringComparisonFieldViewFactory.words(field().operator());
	}

	public StringComparisonField field() {
		return (StringComparisonField) super.field();
	}

	public void setLabel(String label) {
		super.setLabel(label);
		// Only the shown text gets the colon; the inherited setter keeps the bare label.
		_label.setText(label + ":");
	}

	public String persistenceKey() {
		return PERSISTENCE_KEY;
	}

	public void clearValue() throws Throwable {
		// Clearing the box raises no Enter or focus event, so the field is cleared explicitly too.
		_textBox.clear();
		field().setValue(null);
	}
}
