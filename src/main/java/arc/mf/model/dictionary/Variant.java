/*
 * Holds a language-specific alternative form of a term, tied to its owning term by a TermRef.
 * destroy sends a RemoveVariant message and reports the reply to the listener.
 */
package arc.mf.model.dictionary;

import arc.gui.object.action.ActionMessageResponse;
import arc.mf.client.util.ActionListener;
import arc.mf.model.dictionary.message.RemoveVariant;
import arc.mf.object.CanBeDestroyed;

public class Variant implements CanBeDestroyed {

	public Variant(TermRef term,String lang,String vterm) {
		_term = term;
		_lang = lang;
		_vterm = vterm;
	}

	public TermRef of() {
		return _term;
	}
	
	public String language() {
	    return _lang;
	}
	
	public String term() {
		return _vterm;
	}
	
	@Override
	public void destroy(ActionListener l) throws Throwable {
		new RemoveVariant(this).send(new ActionMessageResponse(l));
	}
	
	//
	// state
	//
	private TermRef _term;
	private String _lang;
	private String _vterm;
}
