package arc.gui.jfx.widget.wizard;

import arc.gui.InterfaceComponent;
import arc.mf.client.future.CompletedFuture;
import arc.mf.client.future.Future;
import arc.mf.client.util.IsValid;
import arc.mf.client.util.MustBeValid;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.util.Validity;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;

/**
 * A wizard page.
 */
public class WizardPage {

	/** The title of the page */
	private String _title;
	/** The description for the page - can optionally be null */
	private String _description;
	/** The underlying interface component - may be null */
	private InterfaceComponent _ic;
	/** The change listener */
	private StateChangeListener _cl;
	/** The widget to the display */
	private Node _w;
	/** The valid status */
	private Validity _valid;
	/** The listeners */
	private List<WizardPageListener> _listeners;
	
	
	/**
	 * Create a wizard page without a widget.
	 *  
	 * @param title
	 * @param description
	 */
	public WizardPage(String title,String description){
	
		this(title, description, (Node)null);
	}

	/**
	 * Create wizard page with an interface component instead.
	 *  
	 * @param title
	 * @param description
	 * @param ic
	 * @throws Throwable
	 */
	public WizardPage(String title,String description,InterfaceComponent ic) throws Throwable{
	
		// The delegated constructor sets _ic to null, so the component is stored after it. Its
		// current validity is copied at once.
		this(title, description, ic.gui());
		
		// Add the link back!
		_ic = ic;
		_cl = null;
		
		addInterfaceListener(ic);
	}
	
	/**
	 * Create a wizard page.
	 * 
	 * @param title
	 * @param description
	 * @param w
	 */
	public WizardPage(String title,String description,Node w) {
		
		_title = title;
		_description = description;
		_ic = null;
		_cl = null;
		_w = w;
		_valid = IsValid.INSTANCE;
		_listeners = null;
	}

	/**
	 * The title of the page
	 * 
	 * @return Title
	 */
	public String title(){
		return _title;
	}
	
	public String description(){
		return _description;
	}

	public Node widget(){
		return _w;
	}
	
	
	/**
	 * To indicate validity.
	 * 
	 * @return The current validity, valid unless set otherwise
	 */
	public Validity valid(){
		
		return _valid;
	}
	
	/**
	 * Setting validity - the page must be valid before moving to next!
	 */
	public void setValid(Validity v){
		// Notifies listeners on every call, even when the validity is unchanged.
		_valid = v;
		notifyOfChange();
	}
	
	public void addListener(WizardPageListener l){
		if(_listeners==null){
			_listeners = new ArrayList<WizardPageListener>(2);	
		}
		_listeners.add(l);
	}
	
	public void removeListener(WizardPageListener l){
		if(_listeners==null){
			return;
		}
		_listeners.remove(l);
	}
	
	private void notifyOfChange(){
		if(_listeners==null){
			return;
		}
		for(WizardPageListener l:_listeners){
			l.changeOfState(this);
		}
		
	}
	
	/**
	 * ic must not be null. The old component's listener is removed first so that its changes stop
	 * affecting this page.
	 */
	protected void setInterface(InterfaceComponent ic) throws Throwable{
		removeWidgetListener();
		
		removeInterfaceListener(_ic);
		_ic = ic;
		_w = ic.gui();
		addInterfaceListener(ic);
		
		notifyOfWidget();
	}
	
	private void addInterfaceListener(InterfaceComponent ic){
		
		// Only MustBeValid components drive validity. Others leave it as it was.
		if(ic instanceof MustBeValid){
			final MustBeValid mbv = (MustBeValid)ic;
			_cl = new StateChangeListener(){
				
				public void notifyOfChangeInState() {
					
					setValid(mbv.valid());
				}};
			mbv.addChangeListener(_cl);
			
			// Override the current state to ensure it is picked up
			setValid(mbv.valid());
		}
	}
	
	private void removeInterfaceListener(InterfaceComponent ic){
		
		if( ic==null ){
			return;
		}
		
		if(ic instanceof MustBeValid){
			final MustBeValid mbv = (MustBeValid)ic;
			mbv.removeChangeListener(_cl);
			_cl = null;
		}
	}
	
	/**
	 * Drops any interface component. A MustBeValid widget then drives validity through its change
	 * events.
	 */
	protected void setWidget(Node w){
		removeWidgetListener();
		
		removeInterfaceListener(_ic);
		
		_ic = null;
		_w = w;
		
		if(w instanceof MustBeValid){
			final MustBeValid mbv = (MustBeValid)w;
			_cl = new StateChangeListener(){
				
				public void notifyOfChangeInState() {
					
					setValid(mbv.valid());
				}};
			mbv.addChangeListener(_cl);
		}
		
		notifyOfWidget();
	}
	
	private void removeWidgetListener(){
		if(_ic==null && _cl!=null && _w instanceof MustBeValid){
			((MustBeValid)_w).removeChangeListener(_cl);
			_cl = null;
		}
	}
	
	private void notifyOfWidget(){
		
		if(_listeners==null){
			return;
		}
		
		for(WizardPageListener l:_listeners){
			l.changeOfWidget(this);
		}
	}
	
	/**
	 * Called by the wizard when this page becomes current.
	 */
	protected void enter(Wizard w){
		
		// Do nothing
	}
	
	/**
	 * Called when the wizard leaves this page, including just before finish executes.
	 */
	protected void exit(Wizard w){
		
		// Do nothing
	}
	
	/**
	 * The wizard skips a null future. Futures from all pages are combined in page order.
	 */
	protected Future execute(Wizard w){
		
		// Nothing to do - already complete
		return new CompletedFuture<Object>();
	}
}
