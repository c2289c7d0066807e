/*
 * Parses one content element of an asset description into read-only values: identity, mime types,
 * times, size, checksum, status, store, optional archive and slice stores, copies, annotations and
 * a removal record. The constructor reads every field once from the element, and the getters only
 * return what it stored. The nested RemoveAction maps numeric ids to removal kinds, and
 * RemoveEvent parses the optional "removed" child. Absent optional parts stay null, except size
 * and checksum, which use -1.
 */
package arc.mf.model.asset;

import arc.mf.model.asset.annotation.AnnotatedLocation;
import arc.mf.model.type.MimeTypeRef;
import arc.utils.Transformer;
import arc.xml.XmlDoc;

import java.util.Date;
import java.util.List;

public class AssetContent {
	
	/**
	 * Removal kinds with fixed numeric ids; actionById scans all values linearly, so actionById(2)
	 * gives DESTROY and an unknown id such as 3 gives null.
	 */
	public static enum RemoveAction {
		TRUNCATE(1), DESTROY(2);
		private int _id;
		RemoveAction(int id) {
			_id = id;
		}
		public int id() {
			return _id;
		}
		public static RemoveAction actionById(int id) {
			RemoveAction[] as = RemoveAction.values();
			for(RemoveAction a : as) {
				if(a.id()==id) {
					return a;
				}
			}
			return null;
		}
	}
	
	/**
	 * Non-static inner class, so an instance needs an enclosing AssetContent; the enclosing
	 * constructor creates it only when a "removed" element is present.
	 */
	public class RemoveEvent {
		private long _uid;
		private Date _time;
		private RemoveAction _action;
		private String _reason;
		
		public RemoveEvent(XmlDoc.Element re) throws Throwable {
			// The uid is -1 when no by/uid value is present.
			_uid = re.longValue("by/uid",-1);
			_time = re.dateValue("time");
			String a = re.value("action");
			// The action word is matched case-insensitively; any word other than destroy or
			// truncate leaves the action null.
			if(a.equalsIgnoreCase("destroy")) {
				_action = RemoveAction.DESTROY;
			} else if(a.equalsIgnoreCase("truncate")) {
				_action = RemoveAction.TRUNCATE;
			} else {
				_action = null;
			}
			_reason = re.value("reason");
		}
		
		public long uid() {
			return _uid;
		}
		public Date time() {
			return _time;
		}
		public RemoveAction action() {
			return _action;
		}
		public String reason() {
			return _reason;
		}
	}
	
	private int _id;
	private MimeTypeRef _type;
	private String _ext;
	private MimeTypeRef _lctype;
	
	private Date _ctime;
	
	private Date _aStart;
	private Date _aEnd;
	
	private long _size;
	private long _checkSum;
	private boolean _modifiable;
	
	private String _store;
	private RemoveEvent _re;
	private AssetArchiveContentStore _astore;
	private AssetSliceContentStore _sstore;
	private AssetContentStatus _status;
	private List<AssetContentCopy> _copies;
	
	private List<AnnotatedLocation> _annotations;
	 
	protected AssetContent(XmlDoc.Element xe) throws Throwable {

		_id = xe.intValue("@id");
		// The logical type is optional, and _lctype stays null when ltype is absent.
		String lt = xe.value("ltype");
		if(lt==null) {
			_lctype=null;
		} else {
			_lctype = new MimeTypeRef(lt);	
		}
		// The type element holds the mime type as its text and the extension in its @ext
		// attribute; without the element, both stay null.
		XmlDoc.Element te = xe.element("type");
		if(te==null) {
			_type = null;
			_ext = null;
		} else {
			_type = new MimeTypeRef(te.value());
			_ext = te.value("@ext");
		}
		
		_ctime = xe.dateValue("ctime");
		
		_aStart = xe.dateValue("time/acquisition/start");
		_aEnd = xe.dateValue("time/acquisition/end");
		
		// The size is -1 when absent.
		_size = xe.longValue("size",-1);
		// The checksum text is parsed as base 16, so "ff" gives 255; -1 when absent is the marker
		// that hasCheckSum tests.
		_checkSum = xe.longValue("csum",-1,16);
		// The status is read from this same content element, through its state, state/@to,
		// state/ert and error values.
		_status = new AssetContentStatus( xe );
		_store = xe.value("store");
		// The archive-store and slice-of children are optional; when absent, the fields stay null
		// and contentIsInArchive or contentIsAssetSlice return false.
		XmlDoc.Element ae = xe.element("archive-store");
		if(ae!=null) {
			_astore = new AssetArchiveContentStore(ae);
		} 
		_modifiable = xe.booleanValue("can-be-modified", false);
		XmlDoc.Element so = xe.element("slice-of");
		if(so!=null) {
			_sstore = new AssetSliceContentStore(so);
		}
		// Null, not an empty list, when there are no copies/copy children; copyCount depends on
		// this.
		_copies = AssetContentCopy.buildFromElement(xe);
		
		// Each annotations/annotation child is turned into an AnnotatedLocation by the
		// transformer.
		_annotations = xe.elements("annotations/annotation", new Transformer<XmlDoc.Element, AnnotatedLocation>(){

			public AnnotatedLocation transform(XmlDoc.Element ae) throws Throwable {
				return new AnnotatedLocation(ae);
			}
			
		});
		// A removal record exists only when the response carries "removed"; hadContent reports
		// exactly this.
		XmlDoc.Element re = xe.element("removed");
		if(re!=null) {
			_re = new RemoveEvent(re);
		}
	}

	public int id() {
		return _id;
	}

	public MimeTypeRef logicalType () {
		return _lctype;
	}
	
	public MimeTypeRef type() {
		return _type;
	}
	
	public String fileExtension() {
		return _ext;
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
	
	public boolean contentIsAssetSlice() {
		if(_sstore == null) {
			return false;
		}
		return true;
	}
	
	public AssetSliceContentStore assetSlice() {
		return _sstore;
	}
	
	public boolean isModifiable() {
		return _modifiable;
	}
	
	public Date ctime() {
		return _ctime;
	}
	
	public Date acquisitionTimeStart() {
		return _aStart;
	}
	public Date acquisitionTimeEnd() {
		return _aEnd;
	}
	
	public long size() {
		return _size;
	}

	public boolean hasCheckSum() {
		return _checkSum != -1;
	}

	public long checkSum() {
		return _checkSum;
	}
	
	public AssetContentStatus status() {
		return _status;
	}
	
	/**
	 * With no copy list, the content itself counts as one copy: two copy elements give 2, none
	 * give 1.
	 */
	public int copyCount() {
		return _copies == null ? 1 : _copies.size();
	}
	
	public List<AssetContentCopy> copies() {
		return _copies;
	}
	
	public List<AnnotatedLocation> annotations() {
		return _annotations;
	}

	public boolean hadContent() {
		return _re != null;
	}
}
