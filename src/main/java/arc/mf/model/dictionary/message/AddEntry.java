/*
 * Sends a term, with its definitions and language variants, to the dictionary.entry.add service
 * and yields a reference to the stored entry. The reference is built from the local term's
 * dictionary and term text, not from the service reply.
 */
package arc.mf.model.dictionary.message;

import arc.mf.model.dictionary.Definition;
import arc.mf.model.dictionary.Term;
import arc.mf.model.dictionary.TermRef;
import arc.mf.model.dictionary.Variant;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.List;

public class AddEntry extends ObjectMessage<TermRef> {

	private Term _term;
	
	public AddEntry(Term term) {
		_term = term;
	}
	
	
	
	@Override
	protected String idToString() {
		return _term.fqn();
	}

	@Override
	protected TermRef instantiate(XmlDoc.Element xe) throws Throwable {
		return new TermRef(_term.dictionary(),_term.term());
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) throws Throwable {
		w.add("dictionary", _term.dictionary().name());
		w.add("term", _term.term());
		List<Definition> defs = _term.definitions();
		// A null or empty definitions list adds no definition arguments. Otherwise each definition
		// becomes its own argument, so a term with two definitions sends two definition elements.
		if (defs!=null && defs.size()>0) {
			for (Definition def : defs) {
				w.add("definition", def.value());
			}
		}
		List<Variant> variants = _term.variants();
		if (variants != null) {
			for (Variant v : variants) {
				w.add("variant", new String[]{"lang", v.language()}, v.term());
			}
		}		
	}

	@Override
	protected String messageServiceName() {
		return "dictionary.entry.add";
	}

	@Override
	protected String objectTypeName() {
		return "Term";
	}

}
