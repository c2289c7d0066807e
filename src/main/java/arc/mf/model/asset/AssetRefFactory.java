package arc.mf.model.asset;

import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

/**
 * Builds refs of type T from result elements and writes the query arguments; useNames requests
 * values by name (ename) instead of by key (ekey).
 */
public interface AssetRefFactory<T extends AssetRef> {

	public String topLevelElementName();
	
	public T instantiate(XmlDoc.Element xe) throws Throwable;
	
	public boolean willExecute();
	
	public void arguments(AssetSetRef set, XmlWriter w, boolean useNames) throws Throwable;
}
