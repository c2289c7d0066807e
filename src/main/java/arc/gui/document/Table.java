/*
 * Holds table style-name lists, each giving a document-specific name first and then a generic one.
 */
package arc.gui.document;

public class Table {
	// Style names
	public static final String[] TABLE_STYLE_NAMES = new String[] { "document.table", "table" };
	public static final String[] LABEL_STYLE_NAMES = new String[] { "document.table.label", "table.label" };
	public static final String[] VALUE_STYLE_NAMES = new String[] { "document.table.value", "table.value" };


}
