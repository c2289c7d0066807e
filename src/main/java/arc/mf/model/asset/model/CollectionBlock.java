/*
 * A layout block that reports the COLLECTION type. It can be built from a label, from explicit
 * label, instruction, tab, row, width and order values, or from XML, and LayoutBlock holds all of
 * them.
 */
package arc.mf.model.asset.model;

import arc.xml.XmlDoc;

public class CollectionBlock extends LayoutBlock {
	
	public CollectionBlock(String label, String entity){
		// Only the label reaches LayoutBlock; the other fields are null and the order is
		// Integer.MIN_VALUE.
		super(label, null, null, null, null, Integer.MIN_VALUE);
	}
	
	public CollectionBlock(
			String 	label, 
			String 	instructions, 
			String 	tabId, 
			String 	rowId, 
			Integer width, 
			Integer order) {
		super(label, instructions, tabId, rowId, width, order);
	}

	public CollectionBlock(XmlDoc.Element be) throws Throwable {
		super(be);
	}

	@Override
	public LayoutBlock.Type type() {
		return Type.COLLECTION;
	}
}
