/*
 * Holds one definition text of a dictionary term, with its server id and a TermRef back to the
 * term. destroy sends a RemoveDefinition message for this object and reports the reply to the
 * given listener.
 */
package arc.mf.model.dictionary;

import arc.gui.object.action.ActionMessageResponse;
import arc.mf.client.util.ActionListener;
import arc.mf.model.dictionary.message.RemoveDefinition;
import arc.mf.object.CanBeDestroyed;
import arc.xml.XmlDoc;

public class Definition implements CanBeDestroyed{

	// protected - use Term to retrieve.
	protected Definition(TermRef term,XmlDoc.Element xe) throws Throwable{
		_term = term;
		_id = xe.intValue("@id");
		_definition = xe.value();
	}
	
	protected Definition(TermRef term,String defn){
		_term = term;
		// -1 marks a definition built locally from text rather than read from the server with an
		// id attribute.
		_id = -1;
		_definition = defn;
	}
	
	public int id(){
		return _id;
	}
	
	public String value(){
		return _definition;
	}
	
	@Override
	public void destroy(ActionListener l) throws Throwable {
		new RemoveDefinition(this).send(new ActionMessageResponse(l));
	}
	
	public DictionaryRef dictionary(){
		return _term.dictionary();
	}
	
	public TermRef term(){
		return _term;
	}
	
	//
	// state
	//
	private TermRef _term;
	private int _id;
	private String _definition;
}
