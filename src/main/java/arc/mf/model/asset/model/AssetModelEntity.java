package arc.mf.model.asset.model;

import arc.gui.jfx.widget.format.SummaryFormat;
import arc.mf.model.asset.document.MetadataDefinition;
import arc.mf.model.asset.document.MetadataDocumentRef;
import arc.mf.xml.defn.Node;
import arc.utils.ListUtil;
import arc.utils.Transform;
import arc.utils.Transformer;
import arc.xml.XmlDoc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This is a model of the properties of an individual asset 'entity'. It cannot be 
 * rendered into something very useful unless in the context of a particular view. Nevertheless, 
 * this information represents the raw materials.
 * 
 * 
 */
public class AssetModelEntity {

	
	/**
	 * A named query condition for an entity; description, default and permanent are only set where
	 * a caller sets them.
	 */
	public static class Query {
		
		private String _label;
		private String _where;
		private String _description;
		private boolean _default;
		private boolean _permanent;
		
		public Query(String label, String where) {
			_label = label;
			_where = where;
		}
		
		public Query(String label, String where, String description){
			_label = label;
			_where = where;
			_description = description;
		}
		
		public String label() {
			return _label;
		}
		
		public String where() {
			return _where;
		}
		
		public String description(){
			return _description;
		}
		
		public void setDefault(boolean d){
			_default = d;
		}
		
		public boolean isDefault(){
			return _default;
		}
		
		public void setPermenent(boolean p){
			_permanent = p;
		}
		
		public boolean permanent() {
			return _permanent;
		}
	}
	
	/**
	 * The class used to present an xpath in the on-screen results summary. Labels can 
	 * be specified in the summary definitions within the asset type template.
	 * 
	 */
	private static class LabeledXpath {
    	/**
    	 * Xpath with an optional label; label() falls back to the xpath.
    	 */
    	private String _xpath;
    	private String _label;
    	private String _faql;
    	
    	public LabeledXpath(String xpath, String label) {
        	_xpath = xpath;
        	_label = label;
    	}
    	
    	public LabeledXpath(String xpath, String label, String faql) {
    		_xpath = xpath;
    		_label = label;
    		_faql = faql;
    	}
    	
    	/**
    	 * Reads the xpath, label and faql child elements; any that are missing stay null.
    	 */
    	public LabeledXpath(XmlDoc.Element fe) throws Throwable {
    		this(fe.value("xpath"), fe.value("label"), fe.value("faql"));
    	}
		
    	public LabeledXpath(String summary) {
        	_xpath = summary;
        	_label = null;
		}

    	public String xpath() {
    		return _xpath;
    	}
    	
    	public String faql(){
    		return _faql;
    	}
    	
    	public String label() {
    		if (_label==null){
    			return _xpath;
    		}
        	return _label;
    	}
    	
    	public void setLabel(String l){
    		_label = l;
    	}
	}
	
	/**
	 * The class used to represent an xpath and label for "Search" from the 
	 * asset type/model template.
	 * 
	 */
	public static class Search extends LabeledXpath implements Comparable<Search> {
		
		private String _entity;
		private boolean _isCidSearch;
		private boolean _isIdSearch;
		private int _order;
		
		/**
		 * Default text search: there is no xpath, only the label.
		 */
		public Search() {
			super(null, "Text search");
		}
		
		public Search(String entity, String xpath, String label) {
    		super(xpath, label);
    		_entity = entity;
    	}
		
		public Search(String entity, String xpath, String label, String faql) {
    		super(xpath, label, faql);
    		_entity = entity;
    	}
		
		public Search(XmlDoc.Element fe) throws Throwable {
			super(fe);
			_entity = fe.value("entity");
			// there is an optional 'order' attribute to set an order 
			// within an entity
			_order = fe.intValue("@order", 0);
		}
		
		public String entity(){
			return _entity;
		}
		
		public Search(String summary) {
        	super(summary);
		}
		
		public void setIsIdSearch(boolean b) {
			_isIdSearch = b;
			if (_isIdSearch) {
				// The label is replaced only when the flag is set; clearing the flag keeps the
				// replaced label.
				setLabel("asset id");
			}
		}
		
		public void setIsCidSearch(boolean b) {
			_isCidSearch = b;
			if (_isCidSearch) {
				setLabel("citeable id");
			}
		}
		
		public boolean isCidSearch() {
			return _isCidSearch;
		}
		
		public boolean isIdSearch(){
			return _isIdSearch;
		}

		@Override
		public int compareTo(Search o) {
            // ascending by order
			if (o._order<_order){
				return 1;
			} 
			if (o._order> _order){
				return -1;
			}
			return 0;
		}
		
		public void setOrder(int o){
			_order = o;
		}
	}
	
	/**
	 * The class used to represent an xpath and label for "Summary" from the 
	 * asset type/model template.
	 * 
	 */
	public static class Summary extends LabeledXpath  {
    	
		private SummaryFormat _format;
		
    	public Summary(String summary) {
        	super(summary);
    	}

		public Summary(String xpath, String label) {
			super(xpath, label);
		}

		public Summary(XmlDoc.Element xe) throws Throwable {
			super(xe);
			// Only this constructor reads a format; the other constructors leave it null.
			_format = SummaryFormat.makeFormat(xe.element("format"));
		}
		
		public SummaryFormat formatter() {
			return _format;
		}

		public int width() {
			if (_format==null){
				// 0 when there is no format.
				return 0;
			}
			return _format.width();
		}

    }
    
	private AssetModelRef 					_model;
	private String 							_type;
	private String 							_mimetype;
	private boolean 						_root;
	private boolean 						_isCollection;
	private boolean 						_isAnonCollection;
	private boolean 						_isSystemEntity;
	private String 							_labelSingular;
	private String 							_labelPlural;
	private String 							_description;
	private List<AssetModelEntityRef>  		_members;
	private List<MetadataDefinition> 		_templates;
	private Collection<String>				_identity;
	private Collection<String>  			_search;
	private List<AssetModelEntity.Summary> 	_summary;
	private	List<Query>						_queries;
	private String							_createService;
	private String							_updateService;
	private String							_destroyService;
	private String							_namespace;
	private Collection<String>				_alternateIdTypes;
	private List<EntityService>				_entityServices;
	private List<EntityService>				_collectionServices;

	
	/**
	 * Parses the XML model description of an entity.
     * 
	 * @param me The XML model description for this entity.
	 * @throws Throwable
	 */
	protected AssetModelEntity(AssetModelRef m, XmlDoc.Element me) throws Throwable {
		
		_model = m;
		_type = me.value("@type");
		_root = me.booleanValue("@root", false);
		_mimetype = me.value("mimetype");
		_isCollection = me.booleanValue("collection", false);
		// The anonymous flag is read only for collections; otherwise it is false.
		_isAnonCollection = _isCollection ? me.booleanValue("collection/@anonymous", false) : false;
		_isSystemEntity = me.booleanValue("@system", false);
		_labelSingular = me.value("label-singular");
		_labelPlural = me.value("label-plural");
		_description = me.value("description");
		_createService = me.value("create-service");
		_updateService = me.value("update-service");
		_destroyService = me.value("destroy-service");
		_namespace = me.value("namespace");
		_alternateIdTypes = me.values("alternate-id");

		// Members become refs to entities in this same model; a "model:" prefix that matches this
		// model's name is stripped.
		Collection<String> members = me.values("member");
		if (members!=null){
			_members = 
			Transform.transform(
				members,
				new Transformer<String, AssetModelEntityRef>(){

					@Override
					public AssetModelEntityRef transform(String name) throws Throwable {
						return new AssetModelEntityRef(_model, name);
					}
					
				});
		}
		
		
		_templates = metadata(me);
		_identity = me.values("identity");
		_search = me.values("search");
		// Element text is the xpath and the label attribute is the label; no format is read, so
		// width() is 0 for these summaries.
		_summary = 
			me.elements("summary", new Transformer<XmlDoc.Element, Summary>(){

				@Override
				public Summary transform(XmlDoc.Element input) throws Throwable {
					return new Summary(input.value(), input.value("@label"));
				}

		});
		
		// Only label and where are read; description, default and permanent are left unset.
		_queries = 
			me.elements("query", new Transformer<XmlDoc.Element, Query>(){

				@Override
				public Query transform(XmlDoc.Element qe) throws Throwable {
					return new Query(qe.value("label"), qe.value("where"));
				}
		});
		
		// Every service element is parsed twice, once for each list; this transformer returns null
		// for services that are not entity services.
		_entityServices = 
			me.elements("service", new Transformer<XmlDoc.Element, EntityService>(){

				@Override
				public EntityService transform(XmlDoc.Element se) throws Throwable {
					EntityService s = new EntityService(se);
					if (s.isEntityService()){
						return s;
					}
					return null;
				}
			});
		
		// The reverse of the split above: it returns null for entity services and keeps the rest.
		_collectionServices = 
			me.elements("service", new Transformer<XmlDoc.Element, EntityService>(){
	
					@Override
					public EntityService transform(XmlDoc.Element se) throws Throwable {
						EntityService s = new EntityService(se);
						if (s.isEntityService()){
							return null;
						}
						return s;
					}
					
			});
		
	}
	
	
	
	/**
	 * Extracts all metadata definitions from the xml document root element, te.
	 * The root element tag is ignored, it can be anything.
	 */
	private static List<MetadataDefinition> metadata(XmlDoc.Element te) throws Throwable {
		return te.elements("metadata", 
			new Transformer<XmlDoc.Element, MetadataDefinition>() {
				public MetadataDefinition transform(XmlDoc.Element me) throws Throwable {
					String type = me.value("@type");
					String req = me.value("@requirement");
					XmlDoc.Element de = me.element("definition");
					// The definition is created with no parent.
					MetadataDefinition md = new MetadataDefinition(null, type, de);
					if ("mandatory".equalsIgnoreCase(req)) {
						md.setRequirement(MetadataDefinition.Requirement.MANDATORY);
					} else {
						md.setRequirement(MetadataDefinition.Requirement.OPTIONAL);
					}
					return md;
				}
			});
	}
	
	public AssetModelRef model(){
		return _model;
	}
	
	public List<AssetModelEntityRef> members(){
		return _members;
	}
	
	/**
	 * The type of the entity.
	 * Note that this is the unqualified type, the fully-qualified type is available by invoking the qualifiedType call.
	 * 
	 * @return The type of the entity.
	 */
	public String type() {
		return _type;
	}
	
	public String mimetype(){
		return _mimetype;
	}
	
	/*
	 * The type qualified by the model name, as model:type.
	 */
	public String qualifiedType(){
		 // For example, model "m" and type "t" give "m:t".
		 return model().name() + ":"+ type();
	}
	
    /**
     * Flag to indicate whether this is a collection or not.
	 * 
	 * @return True if this is a collection, otherwise false.
	 */
	public boolean isCollection(){
		return _isCollection;
	}
	
	/**
	 * True if this is an anonymous collection, i.e. you don't have to specify a 'name' 
	 * for instances of such entities.
	 * 
	 * @return  True if this is an anonymous collection.
	 */
	public boolean isAnonymousCollection() {
		return _isAnonCollection;
	}
	
	/**
	 * Flag to indicate this is a root element for an asset hierarchy.
	 * 
	 * @return True if this is a root entity, otherwise false.
	 */
	public boolean isRoot(){
		return _root;
	}
    
    /**
     * Returns true if this is a system entity.
     * 
     * @return Returns True if this is a system entity.
     * Returns False : the default.
     */
    public boolean isSystemEntity(){
          return _isSystemEntity;
    }
	
	public String labelSingular(){
		return _labelSingular;
	}
	
	public String labelPlural(){
		return _labelPlural;
	}
	
	/**
	 * Falls back to the type when no singular label was given.
	 */
	public String guiLabelForSingular(){
		String lbl = labelSingular();
		if (lbl==null){ lbl = type(); }
		return lbl;
	}
	
	/**
	 * Falls back to the type when no plural label was given.
	 */
	public String guiLabelForPlural(){
		String lbl = labelPlural();
		if (lbl==null){ lbl = type(); }
		return lbl;
    }
	
	/**
	 * The description of the asset within this model.
	 * 
	 * @return The description of this asset.
	 */
	public String description() {return _description;}
	
	/**
	 * The xpath(s) in asset metadata that identify the asset.
	 * 
	 * @return The xpath's from the metadata document that uniquely idenfity this asset.
	 */
	public Collection<String> identity() {return _identity;}

	/**
	 * The xpath's to add as search elements.
	 * 
	 * @return The xpaths used as search criteria for this asset.
	 */
	public Collection<String> search() {return _search;}
	
	/**
	 * The summary xpath's and labels.
	 * 
	 * @return The xpaths used as summary information in interface browsing.
	 */
	public List<AssetModelEntity.Summary> summary() {return _summary;}

	/**
	 * The queries and labels
	 * 
	 * @return The queries defined for this entity.
	 */
	public List<AssetModelEntity.Query> queries() {return _queries;}
	
	public boolean hasQueries(){
		if (!ListUtil.isEmpty(_queries)){
			return true;
		}
		return false;
	}
	
	public List<MetadataDefinition> metadata(){return _templates;}
	
	/**
	 * The name must equal the namespace-qualified document type exactly.
	 */
	public boolean hasMetadata(String name){
		if (_templates==null){ return false; }
		for (MetadataDefinition md : _templates){
			if (md.namespaceQualifiedType().equals(name)){
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * The path starts with the document type, e.g. "ns:doc/a/b" looks up "a/b" in the template
	 * typed "ns:doc". With no '/' the result is null, and only the first matching template is
	 * searched.
	 */
	public Node definition(String xp){
		if (_templates == null) {
			return null;
		}
		// split off the document type
		int idx = xp.indexOf('/');
		if (idx == -1) {
			return null;
		}
		String doc = xp.substring(0, idx);
		xp = xp.substring(idx + 1);
		for (MetadataDefinition md : _templates) {
			if (md.namespaceQualifiedType().equals(doc)) {
				return md.findByPath(xp, false);
			}
		}
		return null;
	}

	@Override
	public String toString()
	{
		// Returns null when no singular label was given.
		return labelSingular();
	}
	
	/**
	 * One document ref per metadata template, in template order.
	 */
	public List<MetadataDocumentRef> metadataDocuments() throws Throwable {
		return 
			Transform.transform(
				_templates, 
				new Transformer<MetadataDefinition, MetadataDocumentRef>() {
					@Override
					public MetadataDocumentRef transform(MetadataDefinition input)
							throws Throwable {
						return new MetadataDocumentRef(input.namespaceQualifiedType());
					}
				});
	}

	/**
	 * Constructs a reference to the layout definition for this entity on the
	 * given device and, if given, activity.
	 * 
	 * @param activity 			The activity, may be null
	 * @param device 			The target device
	 *  
	 * @return 					The named reference to the layout entry.
	 */
	public LayoutRef layoutFor(
			ModelActivity 			activity,
			ModelDevice 			device){

		// Create a ref and set the device
		LayoutRef l = new LayoutRef(_model.name());
		l.setEntity(_type);
		l.setDevice(device.name());
		if (activity!=null){
			l.setActivity(activity.name());
		}
		
		return l;
	}
	
	/**
	 * The same as layoutFor with no activity.
	 */
	public LayoutRef defaultLayoutFor(ModelDevice targetDevice){
		LayoutRef l = new LayoutRef(_model.name());
		l.setEntity(_type);
		l.setDevice(targetDevice.name());		
		return l;
	}
	
	public LayoutRef layoutForCreation(ModelActivity activityContext, ModelDevice targetDevice)
	{
		LayoutRef l = new LayoutRef(_model.name());
		l.setEntity(_type);
		l.setDevice(targetDevice.name());
		if (activityContext!=null){
			l.setActivity(activityContext.name());
		}
		// Same as layoutFor, but the ref is marked for creation.
		l.setForCreate(true);
		return l;
	}

	public Layout layoutForDeletion(ModelActivity activityContext, ModelDevice targetDevice){
		// Always null.
		return null;
	}
	
	public String updateService() {
		return _updateService;
	}

	public String createService() {
		return _createService;
	}
	
	public String destroyService() {
		return _destroyService;
	}
	
	
	
	public String namespace(){
		return _namespace;
	}
	
	public Collection<EntityService> entityServices(){
		return _entityServices;
	}
	
	public Collection<EntityService> entityServices(Layout l){
		// Only entity services that are named in the layout.
		return overLap(_entityServices, l, true);
	}
	
	public Collection<EntityService> collectionServices(){
		return _collectionServices;
	}
	
	public Collection<EntityService> collectionServices(Layout l){
		// Only collection services that are named in the layout.
		return overLap(_collectionServices, l, false);
	}


	public Collection<String> alternateIdTypes(){
		return _alternateIdTypes;
	}
	
	public boolean hasMembers() {
		return !ListUtil.isEmpty(_members);
	}

	
	
	/*
	 * Intersect the service references held in layout with the given services.
	 */
	private Collection<EntityService> overLap (
			Collection<EntityService> 	services, 
			Layout l, 
			final boolean 				isEntityService){
		
		Collection<String> names = l.services();
		
		// nothing to intersect
		if (names==null){
			return null;
		}
		if (services == null){
			return null;
		}
		if (names.size()==0){
			return null;
		}
		if (services.size()==0){
			return null;
		}
		
		Collection<EntityService> out = new ArrayList<EntityService>();
		for (String name : names){
			for (EntityService service : services){
				if (service.isEntityService() == isEntityService && service.name().equals(name)){
					out.add(service);
				}
			}
		}
		
		return out;
	}
	
	/**
	 * Looks up entity services only; collection services are never returned here.
	 */
	public EntityService service(String name){
		if (_entityServices==null){
			return null;
		}
		for (EntityService es : _entityServices){
			if (es.name().equals(name)){
				return es;
			}
		}
		return null;
	}

}
