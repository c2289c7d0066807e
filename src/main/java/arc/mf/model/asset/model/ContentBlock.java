/*
 * A layout block of type CONTENT. Its fields, whether given one by one or read from XML, are all
 * kept by LayoutBlock.
 */
package arc.mf.model.asset.model;

import arc.xml.XmlDoc;

public class ContentBlock extends LayoutBlock {

	@Override
	public LayoutBlock.Type type() {
		return LayoutBlock.Type.CONTENT;
	}
	
	public ContentBlock(
			String 	label, 
			String 	instructions, 
			String 	tabId, 
			String 	rowId, 
			Integer width,
			int order) {
		
		super(label, instructions, tabId, rowId, width, order);
	}

	public ContentBlock(XmlDoc.Element be) throws Throwable {
		super(be);
	}
}
