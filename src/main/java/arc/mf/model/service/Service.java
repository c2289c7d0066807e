/*
 * Service description read from describe reply XML: name, label, description, instructions and its
 * argument definition element.
 */
package arc.mf.model.service;

import arc.xml.XmlDoc;

public class Service {

	private String _name;
	private String _label;
	private String _description;
	private String _instructions;
	private XmlDoc.Element _de;

	protected Service(XmlDoc.Element se) throws Throwable {
		_name = se.value("@name");
		_label = se.value("label");
		_description = se.value("description");
		_instructions = se.value("instructions");
		_de = se.element("definition");
	}

	public String name() {
		return _name;
	}

	public String label() {
		return _label;
	}

	public String description() {
		return _description;
	}

	public String instructions() {
		return _instructions;
	}

	public XmlDoc.Element definition() {
		return _de;
	}

	public boolean hasArgument(String xpath) throws Throwable {
		// With no "definition" element in the reply, no argument can be found, so the answer is
		// false.
		if (_de == null) {
			return false;
		}
		return _de.elementExists(xpath);
	}

}
