/*
 * Holds a flat list of metadata GUI entries for an editor, applies the two allowance flags to each
 * entry, and tells TypeListeners when entries are added or removed. The list is created lazily on
 * the first add, so queries first check for a null or empty list and then return false or do
 * nothing. Each new entry gets the current flags before listeners hear of it, and flag changes are
 * pushed to existing entries. Saving writes entries either as plain values or wrapped in template
 * elements.
 */
package arc.mf.widgets.asset.meta.list;

import arc.mf.model.asset.document.MetadataDefinition;
import arc.mf.model.asset.document.MetadataDocumentRef;
import arc.mf.widgets.asset.meta.MetadataDefinitionGUI;
import arc.utils.CollectionUtil;
import arc.utils.Predicate;
import arc.utils.Transform;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;

/**
 * Models a simple list of types.  The order has no real
 * significance.  It is just a flat list. The listeners are notified
 * as types are added and removed.
 */
public class BasicTypeList {

	/**
	 * Null until the first add.
	 */
	private List<MetadataDefinitionGUI> _types;
	private List<TypeListener> _listeners;
	/**
	 * Both flags start false and are applied to every entry as it is added.
	 */
	private boolean _mm, _ai;

	public BasicTypeList() {
		_listeners = new ArrayList<TypeListener>();
	}

	public void setAllowMissingMandatory(boolean mm) {
		// An unchanged value returns early, so existing entries are not touched.
		if (_mm == mm) {
			return;
		}
		_mm = mm;
		// The flag is still stored when there are no entries, so entries added later receive it.
		if (_types == null) {
			return;
		}
		for (MetadataDefinitionGUI mdg : _types) {
			mdg.setAllowMissingMandatory(_mm);
		}
	}
	
	public void setAllowInvalid(boolean ai) {
		if (_ai == ai) {
			return;
		}
		_ai = ai;
		if (_types == null) {
			return;
		}
		for (MetadataDefinitionGUI mdg : _types) {
			mdg.setAllowInvalid(_ai);
		}
	}
	
	public void addListener(TypeListener l) {
		_listeners.add(l);
	}

	public void add(List<MetadataDefinitionGUI> mdgs) throws Throwable {

		// A null or empty argument returns before the backing list is created or any listener is
		// called.
		if (!CollectionUtil.isNotEmpty(mdgs)) {
			return;
		}
		if (_types == null) {
			_types = new ArrayList<MetadataDefinitionGUI>(mdgs.size());
		}
		_types.addAll(mdgs);

		// Broadcast to the listeners
		for (MetadataDefinitionGUI mdg : mdgs) {
			mdg.setAllowMissingMandatory(_mm);
			mdg.setAllowInvalid(_ai);
		}
		if (_listeners != null) {
			for (TypeListener l : _listeners) {
				for (MetadataDefinitionGUI mdg : mdgs) {				
					l.added(mdg);
				}
			}
		}

	}

	/**
	 * There is no duplicate check, so adding the same entry twice stores it twice and fires added
	 * twice.
	 */
	public void add(MetadataDefinitionGUI mdg) throws Throwable {
		if (_types == null) {
			_types = new ArrayList<MetadataDefinitionGUI>();
		}
		_types.add(mdg);
		mdg.setAllowMissingMandatory(_mm);
		mdg.setAllowInvalid(_ai);
		// Broadcast to the listeners
		if (_listeners != null) {
			for (TypeListener l : _listeners) {
				l.added(mdg);
			}
		}
	}

	public void removeAll(final MetadataDefinition defn) throws Throwable {
		if (!CollectionUtil.isNotEmpty(_types)) {
			return;
		}
		List<MetadataDefinitionGUI> guis = Transform.filter(_types, new Predicate<MetadataDefinitionGUI>()  {

			@Override
			public boolean eval(MetadataDefinitionGUI v) throws Throwable {
				// Entries match by equality of their definition's type, not by identity of the
				// definition.
				if (v.definition().type().equals(defn.type())) {
					return true;
				}
				return false;
			}
		});
		// A null result from the filter is treated as no match.
		if (guis == null) {
			return;
		}
		for (MetadataDefinitionGUI gui : guis) {
			remove(gui);
		}
	}

	public void remove(MetadataDefinitionGUI mdg) throws Throwable {
		if (!CollectionUtil.isNotEmpty(_types)) {
			return;
		}

		// Where is it in the list
		int idx = _types.indexOf(mdg);
		if (idx == -1) {
			return;
		}
		if (!_types.remove(mdg)) {
			return;
		}

		// Broadcast to the listeners
		if (_listeners != null) {
			for (TypeListener l : _listeners) {
				l.removed(mdg);
			}
		}
	}

	public void removeAll() throws Throwable {
		removeAll(true);
	}

	public void removeAll(boolean fireEvents) throws Throwable {
		if (!CollectionUtil.isNotEmpty(_types)) {
			return;
		}
		List<MetadataDefinitionGUI> mdgs = null;
		if(fireEvents){
			if (_listeners != null) {
				// The snapshot is taken before clearing so that listeners can be told about each
				// entry after the list is empty. With fireEvents false, or with no listeners, the
				// list is cleared silently.
				mdgs = new ArrayList<MetadataDefinitionGUI>(_types);
			}
		}
		_types.clear();
		if (mdgs != null) {
			for (MetadataDefinitionGUI mdg : mdgs) {            	
				for (TypeListener l : _listeners) {
					l.removed(mdg);
				}
			}
		}

	}

	public void revalidate() throws Throwable {
		if (!CollectionUtil.isNotEmpty(_types)) {
			return;
		}
		for (MetadataDefinitionGUI mg : _types) {
			mg.revalidate();
		}
	}

	/**
	 * Saves the types that have some value to the given writer.
	 *
	 * @param w
	 * @return false if there are no types
	 */
	public boolean save(XmlWriter w) throws Throwable {

		if (!CollectionUtil.isNotEmpty(_types)) {
			return false;
		}
		// Entries without a value are skipped, but the result is still true; for example, two
		// empty entries write nothing and the method returns true.
		for (MetadataDefinitionGUI mdg : _types) {
			if (mdg.hasSomeValue()) {
				mdg.save(w);
			}
		}
		return true;
	}

	public boolean saveAsTemplate(XmlWriter w) throws Throwable {
		if (_types == null) {
			return false;
		}
		for (MetadataDefinitionGUI mdg : _types) {
			// Each entry is wrapped in a template element with its type attribute. Unlike save,
			// this writes entries that have no value, and it returns true for a list that was
			// created but is now empty.
			w.push("template", new String[] { "type", mdg.type() });
			mdg.save(w);		
			w.pop();
		}
		return true;
	}

	/**
	 * Returns true if *ANY* of the types have missing *mandatory* fields
	 *
	 * @return
	 */
	public boolean haveMissingMandatory() {

		// A null or empty list counts as having nothing missing.
		if (!CollectionUtil.isNotEmpty(_types)) {
			return false;
		}
		for (MetadataDefinitionGUI mdg : _types) {
			if (mdg.haveMissingMandatory()) {
				return true;
			}
		}
		return false;
	}

	
	public boolean haveInvalid() {
		if (!CollectionUtil.isNotEmpty(_types)) {
			return false;
		}
		for (MetadataDefinitionGUI mdg : _types) {
			if (mdg.haveInvalid()) {
				return true;
			}
		}
		return false;
	}

	public void restore(XmlDoc.Element xe) throws Throwable {
		if (xe == null) {
			return;
		}
		List<XmlDoc.Element> templates = xe.elements();
		if ((templates == null) || (templates.size() == 0)) {
			return;
		}
		// Build a document reference for each template element
		List<MetadataDocumentRef> mdrs = new ArrayList<MetadataDocumentRef>();
		for (XmlDoc.Element template : templates) {
			// Each child element's name becomes the document name, and the element itself is set
			// as that reference's template.
			String docName = template.name();
			MetadataDocumentRef mdr = new MetadataDocumentRef(docName);
			mdr.setTemplat(template);
			mdrs.add(mdr);
		}
		return;
	}

	public Node modifications() {
		// Always returns null.
		return null;
	}

}
