/*
 * Removes a whole term from a dictionary through dictionary.entry.remove and returns the same term
 * reference it was given. It sends only the dictionary and term, with no definition or variant
 * argument.
 */
package arc.mf.model.dictionary.message;

import arc.mf.model.dictionary.TermRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class RemoveEntry  extends ObjectMessage<TermRef> {

	private TermRef _term;
	
	public RemoveEntry(TermRef term) {
		_term = term;
	}
	
	@Override
	protected String idToString() {
		return _term.fqn();
	}

	@Override
	protected TermRef instantiate(XmlDoc.Element xe) throws Throwable {
		return _term;
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) throws Throwable {
		w.add("dictionary", _term.dictionary());
		w.add("term", _term.term());
	}

	@Override
	protected String messageServiceName() {
		return "dictionary.entry.remove";
	}

	@Override
	protected String objectTypeName() {
		return "Term";
	}

}
