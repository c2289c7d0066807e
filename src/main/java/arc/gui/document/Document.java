/*
 * Builds a vertical JavaFX layout from document content. Each added item's widget goes into a
 * shared VBox straight away. Margins and style are only stored by their setters and are pushed
 * onto that box each time widget() is called. The no-argument constructor takes the "document"
 * style from the default style sheet.
 */
package arc.gui.document;

import arc.gui.jfx.widget.util.InsetUtil;

import java.util.List;
import java.util.Vector;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.VBox;

public class Document implements DocumentContent {
	public static final String[] STYLE_NAMES = new String[] { "document" };
	public static final String[] TITLE_STYLE_NAMES = new String[] { "document.title" };
	public static final String[] HEADING_STYLE_NAMES = new String[] { "document.heading" };
	public static final String[] PARAGRAPH_STYLE_NAMES = new String[] { "document.paragraph" };
	public static final String[] BODY_STYLE_NAMES = new String[] { "document.body" };
	public static final String[] DEFINITION_STYLE_NAMES = new String[] { "document.definition" };
	/**
	 * These three share the array instances from Table, so both classes hold the same lookup
	 * names.
	 */
	public static final String[] TABLE_STYLE_NAMES = Table.TABLE_STYLE_NAMES;
	public static final String[] TABLE_LABEL_STYLE_NAMES = Table.LABEL_STYLE_NAMES;
	public static final String[] TABLE_VALUE_STYLE_NAMES = Table.VALUE_STYLE_NAMES;

	// Fields
	private List<DocumentContent> _content;
	
	private TextStyle _style;
	private Insets _margins;
	
	/**
	 * _box owns the child widgets; it is created once and reused, so every widget() call returns
	 * the same node.
	 */
	private VBox _box;
	
	
	public Document() {
		this(defaultDocumentStyle());
	}
	
	public Document(TextStyle style) {
		_content = new Vector<DocumentContent>();

		_style = style;
		_margins = null;
		_box = new VBox();
	}
	
	private static TextStyle defaultDocumentStyle() {
		TextStyle ts =  TextStyleSheet.defaultStyleSheet().style("document");
		return ts;
	}
	
	public void setStyle(TextStyle style) {
		_style = style;
	}
	
	public void setMargins(int m) {
		// An int becomes equal insets on all four sides; for example, 8 gives top, right, bottom
		// and left of 8.
		setMargins(new Insets(m));
	}

	public void setMargins(Insets m) {
		_margins = m;
	}
	
	public Paragraph createParagraph() {
		Paragraph p = new Paragraph(null);
		add(p);
		return p;
	}
	
	public Paragraph createParagraph(TextStyle style) {
		Paragraph p = new Paragraph(style);
		add(p);
		return p;
	}
	
	public Paragraph addParagraphText(TextStyle style, String text) {
		Paragraph p = new Paragraph(style, text);
		add(p);
		return p;
	}

	/**
	 * The content's widget() is called here, once, so later style changes on that content are not
	 * re-read by this document.
	 */
	public void add(DocumentContent content) {
		_content.add(content);
		_box.getChildren().add(content.widget());
	}

	
	/**
	 * Margins and style are reapplied on every call, so setStyle or setMargins made after an
	 * earlier call take effect on the next one.
	 */
	@Override
	public Node widget() {
		if(_margins != null)
			InsetUtil.setMargin(_box, _margins);
		
		if(_style != null)
			_style.applyTo(_box);

		return _box;
	}

}
