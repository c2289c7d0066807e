package arc.mf.model.asset;

import arc.xml.XmlDoc;

/**
 * Details the status of an assets content from the asset.get - response.
 * This is only included when requested from the server. 
 *
 */
public class AssetContentStatus {

	private ContentState _state;
	private double _ert;
	private String _error;
	
	public AssetContentStatus(XmlDoc.Element xe) throws Throwable {

		String state = xe.value("state");
		_state = ContentState.status(state, xe.value("state/@to"));
		_ert = xe.doubleValue("state/ert", 0);
		_error = xe.value("error");
		
	}
	
	/**
     * What is the content status?
     * 
     * @return The content status.
     */
	public ContentState state() {
		return _state;
	}
	
	public double estimatedRetrievalTime() {
		return _ert;
	}
	
	public String error() {
		return _error;
	}
}
