package arc.gui.document;

import arc.gui.jfx.widget.util.InsetUtil;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

/**
 * A vertical stack of text and nested content. Children are styled as they are added. The
 * paragraph's own margins are applied when set and in widget(), and its style in widget().
 */
public class Paragraph implements DocumentContent {
	// Fields
	private Insets _margins;
	private TextStyle _style;
	private List<DocumentContent> _contents;
	
	private VBox _box;
	
	/**
	 * style may be null; text added with addText then gets no style, because DocumentWidget passes
	 * a null style through.
	 */
	public Paragraph(TextStyle style) {
		_style = style;
		_contents = new ArrayList<DocumentContent>();

		_margins = null;
		_box = new VBox();


	}
	


	public Paragraph(TextStyle style, String text) {
		this(style);
		addText(text);
	}

	public Paragraph(TextStyle style, DocumentContent text) {
		this(style);
		add(text);
	}

	/**
	 * Like the other margin setters, this also takes effect on a paragraph whose widget was
	 * already added elsewhere.
	 */
	public void setIndent(int i) {
		_margins = InsetUtil.setInsetsLeft(_margins, i);
		InsetUtil.setMargin(_box, _margins);
	}
	
	public void setTopMargin(int m) {
		_margins = InsetUtil.setInsetsTop(_margins, m);
		InsetUtil.setMargin(_box, _margins);
	}
	
	public void setBottomMargin(int m) {
		_margins = InsetUtil.setInsetsBottom(_margins, m);
		InsetUtil.setMargin(_box, _margins);
	}
	
	public TextStyle style() {
		return _style;
	}
	
	public void addText(String text) {
		// The paragraph style is applied to each text line here, and again to the box in widget().
		DocumentWidget w = new DocumentWidget(_style, new Text(text));
		_contents.add(w);
		_box.getChildren().add(w.widget());
	}

	public void addText(TextStyle style, String text) {
		DocumentWidget w = new DocumentWidget(style, new Text(text));
		_contents.add(w);
		_box.getChildren().add(w.widget());
	}

	public Paragraph createParagraph() {
		// The cast picks the TextStyle overload.
		return createParagraph((TextStyle)null);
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

	public Paragraph addParagraphText(TextStyle style, DocumentContent text) {
		Paragraph p = new Paragraph(style, text);
		add(p);
		return p;
	}

	public KeyValueTable createKeyValueTable() {
		// Looks up the label and value styles by the name lists held in Table.
		TextStyleSheet ss = TextStyleSheet.defaultStyleSheet();
		return createKeyValueTable(
				ss.style(Document.TABLE_LABEL_STYLE_NAMES),
				ss.style(Document.TABLE_VALUE_STYLE_NAMES));
	}

	public KeyValueTable createKeyValueTable(TextStyle labelStyle, 
			TextStyle valueStyle) {
		KeyValueTable t = new KeyValueTable(labelStyle, valueStyle);
		add(t);
		return t;
	}

	public void add(DocumentContent c) {
		_contents.add(c);
		// widget() is called at add time, so later changes to c's style are not picked up here.
		// Only a Paragraph's margin setters still apply afterwards.
		_box.getChildren().add(c.widget());
	}
	
	@Override
	public Node widget() {
		if(_margins != null)
			InsetUtil.setMargin(_box, _margins);
		
		if(_style != null)
			return _style.applyTo(_box);
		
		return _box;
	}

}
