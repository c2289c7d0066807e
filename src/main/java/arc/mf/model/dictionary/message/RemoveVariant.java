/*
 * Removes one language variant of a term through dictionary.entry.remove and returns true without
 * reading the reply. It finds the owning term through the variant's of() reference.
 */
package arc.mf.model.dictionary.message;

import arc.mf.model.dictionary.TermRef;
import arc.mf.model.dictionary.Variant;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class RemoveVariant extends ObjectMessage<Boolean> {
	
	private Variant _variant;
	
	public RemoveVariant(Variant variant) {
		_variant = variant;
	}
	

	@Override
	protected void messageServiceArgs(XmlWriter w) throws Throwable {
		TermRef term = _variant.of();
		w.add("dictionary", term.dictionary().name());
		w.add("term", term.term());
		// The variant is named by a lang attribute plus its text, the same shape AddEntry uses
		// when it writes variants.
		w.add("variant", new String[]{"lang", _variant.language()}, _variant.term());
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
		return "Term Variant";
	}

	@Override
	protected String idToString() {
		TermRef term = _variant.of();
		return term.dictionary() + ":" + term.term() + ": [" + _variant.language() + "] " + _variant.term();
	}

}
