/*
 * Removes one definition from a term by sending its dictionary name, term text and definition
 * value to dictionary.entry.remove. The result is always true, because instantiate ignores the
 * reply.
 */
package arc.mf.model.dictionary.message;

import arc.mf.model.dictionary.Definition;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class RemoveDefinition extends ObjectMessage<Boolean> {

	private Definition _def;
	
	public RemoveDefinition(Definition def) {
		_def = def;
	}
	
	@Override
	protected void messageServiceArgs(XmlWriter w) throws Throwable {
		w.add("dictionary", _def.dictionary().name());
		w.add("term", _def.term().term());
		w.add("definition", _def.value());
	}

	@Override
	protected String messageServiceName() {
		return "dictionary.entry.remove";
	}

	@Override
	protected Boolean instantiate(XmlDoc.Element xe) throws Throwable {
		return true;
	}

	@Override
	protected String objectTypeName() {
		return "Definition";
	}

	@Override
	protected String idToString() {
		// Joins dictionary, term and definition value with colons to form the displayed
		// identifier.
		return _def.dictionary() + ":" + _def.term() + ":" + _def.value();
	}
	

}
