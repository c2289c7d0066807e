/*
 * Holds one service definition read from XML: its name, optional label, instructions, definition
 * element and whether it can be aborted. It counts as an entity service unless any of its "usage"
 * values is exactly "collection", and its label falls back to the name when none was given.
 */
package arc.mf.model.asset.model;

import arc.xml.XmlDoc;

import java.util.Collection;

public class EntityService {
	
	private String _name;
	private String _label;
	private String _instructions;
	private XmlDoc.Element _definition;
	private boolean _abortable;
	private boolean _isEntityService = true;
	
	public EntityService(XmlDoc.Element se) throws Throwable {
		_name = se.value("name");
		_label = se.value("label");
		_instructions = se.value("instructions");
		_definition = se.element("definition");
		_abortable = se.booleanValue("can-abort", false);
		// Only the exact text "collection" clears the flag; no usage values, or only other values,
		// leave it true.
		Collection<String> uses = se.values("usage");
		if (uses != null) {
			for (String use:uses) {
				if (use.equals("collection")) {
					_isEntityService = false;
					break;
				}
			}
		}
	}
	
	public String name() {
		return _name;
	}
	public boolean abortable() {
		return _abortable;
	}
	public String instructions() {
		return _instructions;
	}
	public XmlDoc.Element definition() {
		return _definition;
	}
	/**
	 * Returns the name when no label was set, so a setName call also changes the shown label.
	 */
	public String label() {
		if (_label==null) {
			return _name;
		}
		return _label;
	}
	public void setName(String name) {
		_name = name;
	}
	public boolean isEntityService() {
		return _isEntityService ;
	}

}
