/*
 * Describes a grid block that lists the entities of one model, read from a layout XML element. The
 * GridBlock constructor runs first and reads columns, reports, declared services and drag
 * settings. This constructor then adds filters, searches, sort order and open/create/clone/destroy
 * flags, and appends optional CSV and content download actions to the service lists the parent
 * built. The query for any asset is the fixed "model:entity" string.
 */
package arc.mf.model.asset.model;

import arc.mf.model.asset.Asset;
import arc.mf.model.asset.filter.SortOrder;
import arc.mf.model.asset.model.actions.CSVDownloadAction;
import arc.mf.model.asset.model.actions.ContentDownloadAction;
import arc.utils.ListUtil;
import arc.utils.StringUtil;
import arc.utils.Transformer;
import arc.xml.XmlDoc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class EntityBlock extends GridBlock {

	/**
	 * Read from "filter-logic", which defaults to SIMPLE when absent.
	 */
	public static enum FilterLogic {
		SIMPLE, COMPLEX
	};

	private String _entity;
	private String _model;
	private List<AssetModelEntity.Query> _filters;
	private FilterLogic _filterLogic;
	private List<AssetModelEntity.Search> _searches;
	private SortOrder _sort;
	private String _serviceEngineType;
	private boolean _enableOpen;
	private boolean _enableCreate;
	private boolean _enableClone;
	private boolean _enableDestroy;
	private List<String> _languages;
	private String _xslt;


	@Override
	public Type type() {
		return Type.ENTITY;
	}

	/**
	 * Label-only form with order Integer.MIN_VALUE; model, filters, searches and sort stay null,
	 * and the four enable flags keep Java's default of false.
	 */
	public EntityBlock(String label, String entity) {
		super(label, null, null, null, null, Integer.MIN_VALUE);
		_entity = entity;
	}

	public EntityBlock(String label, String instructions, String tabId,
			String rowId, Integer width, int order, List<AssetModelEntity.Summary> summaries,
			String entity) {
		super(label, instructions, tabId, rowId, width, order, summaries);
		_entity = entity;
	}

	public EntityBlock(XmlDoc.Element be, String model, List<String> languages) throws Throwable {
		super(be);
		_entity = be.value("entity");
		_model = model;
		_xslt = be.value("transform-profile");
		_languages = languages;
		_serviceEngineType = be.value("service-engine");

		// Upper-casing lets "complex" match COMPLEX; any other unknown text throws
		// IllegalArgumentException and aborts construction.
		_filterLogic = FilterLogic.valueOf(be.stringValue("filter-logic", "SIMPLE").toUpperCase());
		_filters = be.elements("filter", new Transformer<XmlDoc.Element, AssetModelEntity.Query>() {
			@Override
			public AssetModelEntity.Query transform(XmlDoc.Element fe) throws Throwable {
				AssetModelEntity.Query q = new AssetModelEntity.Query(fe.value("label"), fe.value("where"), fe
						.value("description"));
				q.setDefault(fe.booleanValue("default", false));
				return q;
			}
		});

		// A permanent filter has no label or description and is added after all declared filters.
		String p = be.value("permanent-filter");
		if (!StringUtil.isEmptyOrNull(p)) {
			AssetModelEntity.Query q = new AssetModelEntity.Query(null, p, null);
			q.setPermenent(true);
			_filters = ListUtil.addTo(_filters, q);
		}
		_searches = be.elements("search", new Transformer<XmlDoc.Element,AssetModelEntity.Search>(){
			@Override
			public AssetModelEntity.Search transform(XmlDoc.Element fe) throws Throwable {
				return new AssetModelEntity.Search(fe);
			}
		});
		// Each built-in search (text, citeable id, id) is added only when its flag is true, and
		// its order comes from the flag's "order" attribute, defaulting to 0. The list is created
		// here because it is null when no "search" elements exist.
		if (be.booleanValue("enable-text-search", false)) {
			if (_searches == null) {
				_searches = new ArrayList<AssetModelEntity.Search>();
			}
			AssetModelEntity.Search s = new AssetModelEntity.Search();
			s.setOrder(be.intValue("enable-text-search/@order", 0));
			_searches.add(s);
		}
		if (be.booleanValue("enable-cid-search", false)) {
			if (_searches == null) {
				_searches = new ArrayList<AssetModelEntity.Search>();
			}
			AssetModelEntity.Search s = new AssetModelEntity.Search();
			s.setIsCidSearch(true);
			s.setOrder(be.intValue("enable-cid-search/@order", 0));
			_searches.add(s);
		}
		if (be.booleanValue("enable-id-search", false)) {
			if (_searches == null) {
				_searches = new ArrayList<AssetModelEntity.Search>();
			}
			AssetModelEntity.Search s = new AssetModelEntity.Search();
			s.setIsIdSearch(true);
			s.setOrder(be.intValue("enable-id-search/@order", 0));
			_searches.add(s);
		}
		// Sorting uses Search's own ordering, so built-in and declared searches end up interleaved
		// in one sequence.
		if (_searches != null) {
			Collections.sort(_searches);
		}
		XmlDoc.Element sort = be.element("sort-order");
		if (sort != null) {
			String key = sort.value("key");
			// Sort direction defaults to ascending when the "ascending" value is absent.
			boolean ascending = sort.booleanValue("ascending", true);
			_sort = new SortOrder(key, ascending, true);
		}
		
		// Unlike the two non-XML constructors, a block read from XML allows open, clone, create
		// and destroy unless the layout turns them off.
		_enableOpen = be.booleanValue("enable-open", true);
		_enableClone = be.booleanValue("enable-clone", true);
		_enableCreate = be.booleanValue("enable-create", true);
		_enableDestroy = be.booleanValue("enable-destroy", true);

		// These run after super(be) has filtered the declared services, so the download actions
		// join those lists; addSetService and addEntryService create a list if none was set.
		if (be.booleanValue("enable-csv-download", false)) {
			addSetService(new CSVDownloadAction());
		}
		if (be.booleanValue("enable-content-download", false)) {
			addEntryService(new ContentDownloadAction());
		}
	}
	public String entity() {
		return _entity;
	}
	public void setEntity(String entity) {
		_entity = entity;
	}
	@Override
	public String query(Asset a) {
		// The asset argument is ignored; with model "lab" and entity "sample" every call returns
		// "lab:sample".
		return _model + ":" + _entity;
	}
	public SortOrder sort() {
		return _sort;
	}
	public FilterLogic filterLogic() {
		return _filterLogic;
	}
	public Collection<AssetModelEntity.Query> filters() {
		return _filters;
	}
	public Collection<AssetModelEntity.Search> searches() {
		return _searches;
	}
	@Override
	public String serviceEngineType() {
		return _serviceEngineType;
	}
	public boolean openEnabled() {
		return _enableOpen;
	}
	public boolean destroyEnabled() {
		return _enableDestroy;
	}
	public boolean cloneEnabled() {
		return _enableClone;
	}
	public boolean createEnabled() {
		return _enableCreate;
	}
	public List<String> languages() {
		return _languages;
	}
	public String xslt() {
		return _xslt;
	}
}
