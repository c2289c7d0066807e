/*
 * A grid layout block of type CHILDREN that also reads summaries from the same element. Its query
 * for any asset is null.
 */
package arc.mf.model.asset.model;

import arc.mf.model.asset.Asset;
import arc.xml.XmlDoc;

public class ChildrenBlock extends GridBlock {
	
	@Override
	public LayoutBlock.Type type() {
		return LayoutBlock.Type.CHILDREN;
	}

	public ChildrenBlock(XmlDoc.Element be) throws Throwable {
		super(be);
		addSummaries(be);
	}

	@Override
	public String query(Asset a) {
		return null;
	}
}
