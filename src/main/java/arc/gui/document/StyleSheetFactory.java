/*
 * Builds a default TextStyleSheet of named document and XML styles and installs it as the global
 * default once. It also keeps a static registry of other sheets by name. Many styles derive from a
 * sans-serif size-11 base, so any field they leave unset resolves through that base when rendered.
 * Named sheets are looked up with styleSheet, which throws ExNotFound for names that were never
 * registered.
 */
package arc.gui.document;

import arc.gui.jfx.colour.NiceColours;

import java.util.HashMap;
import java.util.Map;

import javafx.geometry.Insets;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.paint.Color;

/**
 * Creates the default style sheet and holds named style sheets.
 */
public class StyleSheetFactory {
	// Exceptions
	public static class ExNotFound extends Throwable {
		/**
		 * Extends Throwable directly, so callers of styleSheet must catch Throwable or this type.
		 */
		public ExNotFound(String name) {
			super("Style sheet '" + name + "' not found");
		}
	}
	
	// Constants
	public static final String PARAGRAPH = "document.paragraph";
	/**
	 * These values equal the keys registered below; for example, TABLE_LABEL names the bold label
	 * style.
	 */
	public static final String TABLE_LABEL = "document.table.label";
	public static final String TABLE_VALUE = "document.table.value";
	public static final String DEFINITION = "document.definition";
	public static final String XML_ELEMENT_TOP = "xml.element.top";
	public static final String XML_ELEMENT_LABEL = "xml.element.label";
	public static final String XML_ELEMENT_VALUE = "xml.element.value";
	public static final String XML_ATTRIBUTE_LABEL = "xml.attribute.label";
	public static final String XML_ATTRIBUTE_VALUE = "xml.attribute.value";
	public static final String XML_ELEMENT_PARAGRAPH = "xml.element.paragraph";

	// Fields
	private static boolean _init = false;
	/**
	 * Registry for setStyleSheet and styleSheet only; the default sheet is held by TextStyleSheet
	 * instead.
	 */
	private static Map<String, TextStyleSheet> _styles = new HashMap<String, TextStyleSheet>();
	
	/**
	 * Once _init is set, later calls return at once, even if setDefaultStyleSheet has since
	 * installed another sheet.
	 */
	public static void initialize() {
		if(_init)
			return;
		
		TextStyleSheet.setDefaultStyleSheet(createDefaultStyleSheet());
		
		_init = true;
	}
	
	private static TextStyleSheet createDefaultStyleSheet() {
		TextStyleSheet ss = new TextStyleSheet();
		// Document styles and XML styles go into the same sheet, each group with its own base
		// instance.
		createDefaultDocumentStyles(ss);
		createDefaultXMLStyles(ss);
		
		return ss;
	}
	
	private static void createDefaultDocumentStyles(TextStyleSheet ss) {
		// Styles built with this as base inherit every field they leave unset, such as the font
		// family and size.
		TextStyle baseStyle = new TextStyle("sans-serif", 11);
		
		// Title, heading and body have no base style, so unless set elsewhere their font family
		// and size render as unset.
		TextStyle title = new TextStyle();
		title.setStyles(TextStyle.Style.BOLD);
		
		TextStyle heading = new TextStyle();
		// Insets are given as top, right, bottom, left, so this gives 8 above and 8 on the right.
		heading.setMargins(new Insets(8, 8, 0, 0));
		heading.setStyles(TextStyle.Style.UNDERLINE);
		
		TextStyle body = new TextStyle();
		// Gives 8 below and 8 on the left.
		body.setMargins(new Insets(0, 0, 8, 8));

		TextStyle table = new TextStyle(baseStyle);
		table.setMargins(new Insets(8));
		
		TextStyle label = new TextStyle(baseStyle);
		label.setStyles(TextStyle.Style.BOLD);
		label.setPadding(new Insets(0, 0, 0, 8));
		
		TextStyle value = new TextStyle(baseStyle);

		// The definition style derives from value, which derives from the base, so its font size
		// resolves two levels up to 11.
		TextStyle defn = new TextStyle(value);
		defn.setStyles(TextStyle.Style.ITALIC);
		defn.setPadding(4);
	    
		TextStyle para = new TextStyle(value);
		para.setPaddingTop(4);
		para.setPaddingBottom(4);
		para.setPaddingLeft(4);
		// The 8 left margin is separate from the 4 left padding.
		para.setMarginLeft(8);

		// Styles
		ss.add("document", baseStyle);

		ss.add("document.title", title);
		ss.add("document.heading", heading);
		ss.add("document.body", body);
		ss.add("document.paragraph", para);
		ss.add("document.table", table);
		ss.add("document.table.label", label);
		ss.add("document.table.value", value);
		
		ss.add("document.definition", defn);
	}

	private static void createDefaultXMLStyles(TextStyleSheet ss) {
		TextStyle baseStyle = new TextStyle("sans-serif", 11);
		
		TextStyle top = new TextStyle(baseStyle);
		top.setStyles(TextStyle.Style.BOLD);
		top.setColour(Color.rgb(195, 88, 23));
		// Gives 8 above and 4 on the right.
		top.setMargins(new Insets(8, 4, 0, 0));

		TextStyle elabel = new TextStyle(baseStyle);
		elabel.setStyles(TextStyle.Style.BOLD);
		elabel.setColour(Color.rgb(72, 99, 160));
		elabel.setMarginRight(4);
		
		TextStyle evalue = new TextStyle(baseStyle);

		TextStyle para = new TextStyle(baseStyle);
	    // Only the fourth stroke colour and fourth stroke style are given, and those are the left
	    // side's, so only a solid left edge is drawn.
	    para.setBorder(new Border(
	            new BorderStroke(null, null, null, NiceColours.GREY_CCC, 
	                    null, null, null, BorderStrokeStyle.SOLID, 
	                    null, null, null)));
		para.setPaddingTop(4);
		para.setPaddingBottom(4);
		para.setPaddingLeft(8);
		para.setMarginBottom(4);
		
		TextStyle alabel = new TextStyle(baseStyle);
		alabel.setColour(Color.rgb(72, 99, 160));
		alabel.setMarginRight(4);
		
		TextStyle avalue = new TextStyle(baseStyle);

		
		
		// A separate base instance from the document base, so changing one leaves the other alone.
		ss.add("xml", baseStyle);
		ss.add(XML_ELEMENT_TOP, top);
		ss.add(XML_ELEMENT_LABEL, elabel);
		ss.add(XML_ELEMENT_VALUE, evalue);
		ss.add(XML_ELEMENT_PARAGRAPH, para);
		
		ss.add(XML_ATTRIBUTE_LABEL, alabel);
		ss.add(XML_ATTRIBUTE_VALUE, avalue);
	}
	
	public static TextStyleSheet defaultStyleSheet() {
		return TextStyleSheet.defaultStyleSheet();
	}
	
	public static void setDefaultStyleSheet(TextStyleSheet ss) {
		TextStyleSheet.setDefaultStyleSheet(ss);
	}
	
	/**
	 * Unknown names, and names registered with a null sheet, both raise ExNotFound.
	 */
	public static TextStyleSheet styleSheet(String name) throws Throwable {
		TextStyleSheet ss = _styles.get(name);
		if(ss == null)
			throw new ExNotFound(name);
		return ss;
	}
	
	public static void setStyleSheet(String name, TextStyleSheet tss) {
		// Registering a name again replaces the earlier sheet.
		_styles.put(name, tss);
	}
}
