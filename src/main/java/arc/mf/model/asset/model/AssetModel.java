/*
 * Builds an asset model from its XML description: the name attribute, icon, label, description,
 * one entity object per entity child, one activity per activity child, and an optional hierarchy
 * kind. Each entity is given its own reference back to this model when it is built. After
 * construction the model only answers lookups: the display name, the root entities, an entity by
 * type, and the activities allowed for a set of roles.
 */
package arc.mf.model.asset.model;

import arc.utils.ListUtil;
import arc.utils.Predicate;
import arc.utils.Transform;
import arc.utils.Transformer;
import arc.xml.XmlDoc;

import java.util.List;

public class AssetModel {
	
	/**
	 * Possible hierachies for this Model.
	 *
	 */
	public static enum Hierarchy {
		CID,
		COLLECTION
	};
	
	private String _name;
	private String _icon;
	private String _label;
	private String _description;
	private List<AssetModelEntity> _entities;
	private Hierarchy _hierarchy;
	private List<ModelActivity> _activities;
	
	public AssetModel(XmlDoc.Element me) throws Throwable {
		_name = me.value("@name");
		_icon = me.value("icon");
		_description = me.value("description");
		_label = me.value("label");
		// Name and description must already be set here, because each AssetModelRef made below
		// copies name() and description() from this model when it is created.
		_entities = 
			me.elements("entity", new Transformer<XmlDoc.Element, AssetModelEntity>() {

				public AssetModelEntity transform(XmlDoc.Element me) throws Throwable {
					return new AssetModelEntity(new AssetModelRef(AssetModel.this), me);
				}

            });
		
		_activities =
			me.elements("activity", new Transformer<XmlDoc.Element, ModelActivity>() {

				public ModelActivity transform(XmlDoc.Element ae) throws Throwable {
					return new ModelActivity(ae);
				}

			});
		
		// the hierarchy element is optional
		String hierarchy = me.value("hierarchy");
		if (hierarchy != null) {
			// The text is upper-cased before valueOf, so "cid" maps to CID. A value that matches
			// no constant throws IllegalArgumentException and stops construction.
			_hierarchy = Hierarchy.valueOf(hierarchy.toUpperCase());
		}
			
	}
	
	public String name() {
		return _name;
	}
	
	public String displayName() {
		// Falls back to the name when no label element was given.
		return (_label==null) ? _name : _label;
	}
	
	public String description() {
		return _description;
	}
	
	public String icon() {
		return _icon;
	}
	
	public Hierarchy hierarchy(){
		return _hierarchy;
	}
	
	public boolean isCidHierarchy() {
		return _hierarchy == Hierarchy.CID;
	}
	
	public List<AssetModelEntity> rootEntities() {
		// Gives null rather than an empty list when no entity list was parsed.
		if (_entities==null){
			return null;
		}
		return Transform.filter(
			_entities, 
			new Predicate<AssetModelEntity>() {
				public boolean eval(AssetModelEntity me) throws Throwable {
					return me.isRoot();
				}
			});
	}
	
	
	public List<AssetModelEntity> entities () {
		return _entities;
	}
	
	public AssetModelEntity entity(String type) {
		if (_entities == null) {
			return null;
		}
		for (AssetModelEntity e : _entities) {
			// A linear scan in document order, so the first entity with a matching type wins; null
			// when none matches.
			if (e.type().equals(type)) {
				return e;
			}
		}
		return null;
	}
	
	public List<ModelActivity> activities() {
		return _activities;
	}
	
	public boolean userCanCreateInstance() {
		return true;
	}

	/*
	 * Return activities allowed for at least one of the given roles.
	 */
	public List<ModelActivity> activitiesFor(final List<String> actorRoles) {
		
		// When no activities are defined this gives null, not an empty list.
		if (ListUtil.isEmpty(_activities)){
			return null;
		}
		// no roles given: all activities
		if (ListUtil.isEmpty(actorRoles)){
			return _activities;
		}
		return Transform.filter(_activities, new Predicate<ModelActivity>() {
			@Override
			public boolean eval(ModelActivity activity) throws Throwable {
				// An activity is kept if any one of the roles is allowed. For roles ["a","b"], an
				// activity allowed only for "b" is kept.
				for (String role : actorRoles) {
					if (activity.allowedFor(role)){
						return true;
					}
				}
				return false;
			}
		});
	}
	
}
