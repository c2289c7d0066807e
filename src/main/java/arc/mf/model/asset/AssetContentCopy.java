/*
 * Holds one copy of asset content parsed from a copies/copy element: its id, creation time, store
 * and status. AssetContent builds its copy list through the static buildFromElement. The status is
 * parsed from the same element by AssetContentStatus.
 */
package arc.mf.model.asset;

import arc.xml.XmlDoc;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AssetContentCopy {
	
	private int _id;
	private Date _ctime;
	private String _store;
	private AssetArchiveContentStore _astore;
	private AssetContentStatus _status;
	private double _ert;
	private String _error;
	
	
	
	public AssetContentCopy(XmlDoc.Element xe) throws Throwable {
		// The id defaults to 0 when @id is missing.
		_id = xe.intValue("@id",0);
		_ctime = xe.dateValue("ctime");
		_store = xe.value("store");
		_status = new AssetContentStatus(xe);
	}
	
	public int id() {
		return _id;
	}
	
	public AssetContentStatus state() {
		return _status;
	}
	
	public String store() {
		return _store;
	}
	
	public boolean contentIsInArchive() {
		if(_astore == null) {
			return false;
		}
		return true;
	}
	
	public AssetArchiveContentStore archive() {
		return _astore;
	}
	
	public Date ctime() {
		return _ctime;
	}
	
	/**
	 * The list is created lazily on the first copy element, so the result is null rather than
	 * empty when there are none; AssetContent.copyCount treats null as a single copy.
	 */
	public static List<AssetContentCopy> buildFromElement(XmlDoc.Element xe) throws Throwable {
		List<AssetContentCopy> copies = null;
		List<XmlDoc.Element> cs = xe.elements("copies/copy");
		if(cs!=null) {
			for(XmlDoc.Element c : cs) {
				if(copies == null) {
					copies = new ArrayList<AssetContentCopy>();
				}
				copies.add(new AssetContentCopy(c));
			}
		}
		return copies;
	}
}
