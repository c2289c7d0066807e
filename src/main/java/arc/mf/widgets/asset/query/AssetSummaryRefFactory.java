/*
 * Plugs AssetSummarySpecification into asset set queries. It writes the "get-values" action and
 * the specification's xpaths as request arguments, and builds an AssetSummaryRef from each
 * returned "asset" element.
 */
package arc.mf.widgets.asset.query;

import arc.mf.model.asset.AssetRefFactory;
import arc.mf.model.asset.AssetSetRef;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class AssetSummaryRefFactory implements AssetRefFactory<AssetSummaryRef> {

	private AssetSummarySpecification _s;
	
	public AssetSummaryRefFactory(AssetSummarySpecification s) {
		_s = s;
	}

	@Override
	public void arguments(AssetSetRef s, XmlWriter w, boolean useNames)
			throws Throwable {
		w.add("action", "get-values");
		_s.addXPathArguments(w,useNames);
	}

	@Override
	public AssetSummaryRef instantiate(XmlDoc.Element xe) throws Throwable {
		return new AssetSummaryRef(xe, _s);
	}

	@Override
	public String topLevelElementName() {
		return "asset";
	}

	/**
	 * No query is made when the specification declares no values.
	 */
	@Override
	public boolean willExecute() {
        if (_s.size() == 0) return false;
		return true;
	}

}
