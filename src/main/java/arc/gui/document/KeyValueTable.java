/*
 * Lays out label/value pairs in a two-column GridPane that serves as its own widget. Each public
 * add puts a label in column 0 and a value in column 1 of the current row, then moves to the next
 * row. Styling goes through DocumentWidget, so a styled cell may hold a wrapper rather than the
 * given node. addSpacer takes a whole row spanning both columns.
 */
package arc.gui.document;

import javafx.scene.Node;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

public class KeyValueTable extends GridPane implements DocumentContent {
	private TextStyle _labelStyle;
	private TextStyle _valueStyle;
	/**
	 * Index of the next empty grid row, starting at 0; each public add and addSpacer raises it by
	 * one.
	 */
	private int _row;

	public KeyValueTable(TextStyle labelStyle, TextStyle valueStyle) {
		this(null, labelStyle, valueStyle);
	}

	public KeyValueTable(TextStyle tableStyle, TextStyle labelStyle, 
			TextStyle valueStyle) {
		
		_labelStyle = labelStyle;
		_valueStyle = valueStyle;
	
		getColumnConstraints().addAll(
				new ColumnConstraints(),	// Labels
				new ColumnConstraints());	// Values
	}

	
	public void add(String label,  String value) {
		add(_labelStyle, new Text(label), 0);
		add(_valueStyle, new Text(value), 1);
		_row++;
	}

	public void add(String label,  String value, TextStyle valueStyle) {
		add(_labelStyle, new Text(label), 0);
		add(valueStyle, new Text(value), 1);
		_row++;
	}
	
	public void add(String label, Node value) {
		add(_labelStyle, new Text(label), 0);
		add(_valueStyle, value, 1);
		_row++;
	}
	
	
	public void add(String label, Node value, TextStyle valueStyle) {
		add(_labelStyle, new Text(label), 0);
		add(valueStyle, value, 1);
		_row++;
	}
	
	/**
	 * Node labels are placed unstyled, while the value still takes the table's value style.
	 */
	public void add(Node label, Node value) {
		add(null, label, 0);
		add(_valueStyle, value, 1);
		_row++;
	}
	
	/**
	 * Returns the StackPane itself, not any wrapper the value style adds around it.
	 */
	public Node add(Node label, String value) {
		add(null, label, 0);
		Node v = new StackPane(new Text(value));
		add(_valueStyle, v, 1);
		_row++;
		return v;
	}
	
	private void add(TextStyle style, Node w, int col) {
		// The cell spans exactly one column and one row at the current row.
		add(new DocumentWidget(style, w).widget(), col, _row, 1, 1);
	}
	
	@Override
	public Node widget() {
		return this;
	}

	public void setCellSpacing(int i) {
		setHgap(i);
		setVgap(i);
	}
	
	public void addSpacer(int i) {
		// A blank pane of height i spanning both columns; setting the minimum height as well keeps
		// the grid from shrinking it below i.
		Pane spring = new Pane();
		spring.setPrefHeight(i);
		spring.setMinHeight(i);
		this.add(spring, 0, _row, 2, 1);
		_row++;
	}
}
