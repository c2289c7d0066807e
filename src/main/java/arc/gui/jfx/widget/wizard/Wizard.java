package arc.gui.jfx.widget.wizard;

import arc.exception.ThrowableUtil;
import arc.gui.InterfaceComponent;
import arc.gui.jfx.colour.NiceColours;
import arc.gui.jfx.widget.TooltipUtil;
import arc.gui.jfx.widget.button.ButtonBarAlignment;
import arc.gui.jfx.widget.button.ButtonBarWithStatus;
import arc.gui.jfx.widget.util.DecorationUtil;
import arc.gui.jfx.widget.util.InsetUtil;
import arc.gui.jfx.widget.util.LayoutUtil;
import arc.gui.jfx.widget.util.TextUtil;
import arc.gui.window.BusyCancelHandler;
import arc.gui.window.WindowProperties;
import arc.mf.client.future.AnyFutureResult;
import arc.mf.client.future.CompletedFuture;
import arc.mf.client.future.Future;
import arc.mf.client.future.FutureResult;
import arc.mf.client.util.IsValid;
import arc.mf.client.util.UnhandledException;
import arc.mf.client.util.Validity;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.utils.ListUtil;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Orientation;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.SplitPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

/**
 * Abstract class representing a wizard. Pages are shown one at a time; on finish
 * every page is executed in order, followed by the wizard's own execute.
 */
public abstract class Wizard implements InterfaceComponent, WizardPageListener {

	public static final int HEADER_FONT_SIZE = 11;
	
	/** The name of the window */
	private String _title;
	/** The list of pages */
	private List<WizardPage> _pages;
	/** The current page being displayed */
	private int _idx;
	/** The owning window */
	private Window _owner;
	/** The popup */
	private Stage _win;
	private VBox _vp;

	private Pane _navParent;
	/** The navigation bar */
	private HBox _nav;
	private StackPane _cp;
	private Button _prev;
	private Button _cancel;
	private Button _next;
	private Button _execute;
	/** The label of the final action button */
	private String _finalActionName;
	private boolean _finished;
	private ButtonBarWithStatus _bb;
	/** An optional header */
	private Node _header;
	/** The optional footer */
	private Node _footer;
	/** Message shown while executing */
	private String _executeMessage;
	/** The listeners */
	private List<WizardListener> _listeners;
	private Cursor _prevCursor;

	/**
	 * Create a brand new wizard.
	 * 
	 * @param title Title for the wizard
	 * @param width The width of the wizard
	 * @param height The height of the wizard
	 */
	public Wizard(String title, int width, int height) {
		
		this(getWindowProps(null,title,width,height));
	}

	/**
	 * Create an wizard attached to an owner
	 * 
	 * @param owner The owner
	 * @param title Title for the wizard
	 * @param width The width of the wizard
	 * @param height The height of the wizard
	 */
	public Wizard(Window owner, String title, int width, int height) {
		
		this(getWindowProps(owner,title,width,height));
	}

	protected static WindowProperties getWindowProps(Window owner,String title,int width,int height) {
		
		WindowProperties wp = new WindowProperties();
		wp.setOwnerWindow(owner);
		wp.setTitle(title);
		wp.setSize(width, height);
		
		return wp;
	}
	
	/**
	 * Create a brand new wizard.
	 * 
	 * @param title Title for the wizard
	 * @param width The width of the wizard
	 * @param height The height of the wizard
	 */
	public Wizard(String title, double width, double height) {
		
		this(getWindowProps(null,title,width,height));
	}

	/**
	 * Create an wizard attached to an owner
	 * 
	 * @param owner The owner
	 * @param title Title for the wizard
	 * @param width The width of the wizard
	 * @param height The height of the wizard
	 */
	public Wizard(Window owner, String title, double width, double height) {
		
		this(getWindowProps(owner,title,width,height));
	}

	protected static WindowProperties getWindowProps(Window owner,String title,double width,double height) {
		
		WindowProperties wp = new WindowProperties();
		wp.setOwnerWindow(owner);
		wp.setTitle(title);
		wp.setSize(width, height);
		
		return wp;
	}

	public Wizard(WindowProperties wp) {
		
		init(wp);
	}
	
	/**
	 * Leaves every field null. A subclass using this must call init before any other method.
	 */
	protected Wizard() {
		// NB Don't init
	}
	
	/**
	 * Builds the layout top to bottom: optional header, page-title bar, page area, optional
	 * footer, button bar. The public constructors call this, so an overridden create* hook runs
	 * before the subclass's own field initializers.
	 */
	protected void init(WindowProperties wp) {
		// Firstly, create the pages
		_owner = wp.ownerWindow();
		_title = wp.title();
		_pages = new ArrayList<WizardPage>();
		// -1 means no page is current: none has been shown yet, or the current one was removed.
		// show() relies on this to pick page 0, and setCurrentPage uses it to skip exit() on a
		// previous page.
		_idx = -1;
		_finalActionName = "Finish";

		_vp = new VBox();
		LayoutUtil.fitToParent(_vp);
		InsetUtil.setMargin(_vp, 2);

		_header = createHeader();
		if(_header!=null){
			_vp.getChildren().add(_header);
		}
		
		_vp.getChildren().add(createNavigator());

		// Create the control pane
		_vp.getChildren().add(createMainContent());
		
		_footer = createFooter();
		if(_footer!=null){
			_vp.getChildren().add(_footer);
		}
		
		// Create the 'button' bar at the bottom
		_vp.getChildren().add(createButtonBar());

		// Create the window
		wp.setCanBeClosed(false);
		wp.setContent(_vp);

		_win = wp.createStage();
		
	    /* If there is no owner centre on the screen */
        if(wp.ownerWindow()==null){
        	_win.centerOnScreen();
        }

		_finished = false;
        // Runs when the user closes the window from its frame. It reports finish if the final
        // execute succeeded, otherwise cancel, then calls the closed() hook. Errors are passed to
        // ThrowableUtil.runWithError.
        _win.setOnCloseRequest(new EventHandler<WindowEvent>() {

			public void handle(WindowEvent event) {
				
				ThrowableUtil.runWithError("Wizard close", new ThrowableUtil.RunnableWithError(){

					public void run() throws Throwable {
					
						if(_finished){
							notifyOfFinish();
						} else {
							notifyOfCancel();
						}
						
						closed();
					}
				});
			}});

		// The listeners
	    _listeners = null;
	    
	    _executeMessage = DEFAULT_EXECUTE_MESSAGE;
	}
	
	/**
	 * The Finish button only exists after init, so calling this earlier fails.
	 */
	public void setFinalActionName(String name){
		
		_finalActionName = name;
		_execute.setText(name);
	}
	
	public void setExecuteMessage(String msg){
	
		_executeMessage = msg;
	}
	
	protected Node header(){
		
		return _header;
	}
	
	protected Node createHeader(){
		return null;
	}

	protected Node footer(){
		
		return _footer;
	}
	
	protected Node createCommonTop(){
		return null;
	}
	
	protected Node createCommonBottom(){
		return null;
	}
	
	protected Node createFooter(){
		return null;
	}
	
	/**
	 * Clicking a title jumps straight to that page, without the validity check that gates Next.
	 */
	@SuppressWarnings("unused")
	private class PageNav extends Text {
		
		private int _i;
		private WizardPage _p;
		
		public PageNav(int i,WizardPage p){
			
			_i = i;
			_p = p;
			// Numbering is 1-based: index 0 shows as "1. title".
			setText(""+(i+1)+". "+p.title());
			
			setOnMouseClicked(new EventHandler<MouseEvent>(){

				public void handle(MouseEvent event) {
					
					setCurrentPage(_i);
				}});
			
			setFont(Font.font(HEADER_FONT_SIZE));
			if(p.description()!=null){
				TooltipUtil.install(this, p.description());
			}
		}
	}
	
	/**
	 * Only an empty holder here. displayPageTitles refills it on every page change.
	 */
	private Node createNavigator(){
	
		HBox cp = new HBox();

		LayoutUtil.setWidth100(cp);
		cp.setPrefHeight(25);

		_navParent = cp;
		_nav = null;
		
		return cp;
	}
	
	
	/**
	 * _cp always holds the current page's widget. With a common top or bottom, a VBox is used when
	 * every extra has a fixed height. Otherwise a vertical SplitPane is used, so the user can
	 * resize.
	 */
	private Node createMainContent(){
		
		_cp = new StackPane();
		LayoutUtil.fitToParent(_cp);
		
		Node ct = createCommonTop();
		Node cb = createCommonBottom();
		
		if(ct==null && cb==null){
			return _cp;
		}
		
		Region vp;
		
		if(ct==null){
			if(LayoutUtil.hasFixedHeight(cb)){
				vp = new VBox();
			} else {
				vp = new SplitPane();
				((SplitPane)vp).setOrientation(Orientation.VERTICAL);
			}
		} else if(cb==null) {
			if(LayoutUtil.hasFixedHeight(ct)){
				vp = new VBox();
			} else {
				vp = new SplitPane();
				((SplitPane)vp).setOrientation(Orientation.VERTICAL);
			}
		} else {
			if(LayoutUtil.hasFixedHeight(ct) && LayoutUtil.hasFixedHeight(cb)){
				vp = new VBox();
			} else {
				vp = new SplitPane();
				((SplitPane)vp).setOrientation(Orientation.VERTICAL);
			}
		}
		
		LayoutUtil.fitToParent(vp);

		// SplitPane is a Control, not a Pane, so exactly one of these two branches runs.
		if(vp instanceof Pane){
			Pane vb = (Pane)vp;
			if(ct!=null){
				vb.getChildren().add(ct);
			}
			vb.getChildren().add(_cp);
			if(cb!=null){
				vb.getChildren().add(cb);
			}
		}
		
		if(vp instanceof SplitPane){
			SplitPane vb = (SplitPane)vp;
			if(ct!=null){
				vb.getItems().add(ct);
			}
			vb.getItems().add(_cp);
			if(cb!=null){
				vb.getItems().add(cb);
			}
		}
		
		return vp;
	}

	/**
	 * Previous, Next and Finish start disabled. The first setCurrentPage and changeOfState enable
	 * them.
	 */
	private ButtonBarWithStatus createButtonBar(){
		
		_bb = new ButtonBarWithStatus(ButtonBarAlignment.RIGHT);
		_bb.setButtonSpacing(10);
		_bb.setButtonMarginFirst(20);

		_prev = new Button("Previous");
		_prev.setDisable(true);
		_prev.setOnAction(new EventHandler<ActionEvent>(){

			public void handle(ActionEvent event) {
				
				previous();
			}});
		
		_cancel = new Button("Cancel");
		_cancel.setOnAction(new EventHandler<ActionEvent>(){

			public void handle(ActionEvent event) {
				
				// Closes as the window's frame does, so the close handler reports the cancel.
				_win.fireEvent(new WindowEvent(_win, WindowEvent.WINDOW_CLOSE_REQUEST));
			}});
		
		_next = new Button("Next");
		_next.setDisable(true);
		_next.setOnAction(new EventHandler<ActionEvent>(){

			public void handle(ActionEvent event) {
				
				next();
			}});
		
		_execute = new Button(_finalActionName);
		_execute.setDisable(true);
		_execute.setOnAction(new EventHandler<ActionEvent>(){

			public void handle(ActionEvent event) {
				
				finish();
			}});
		
		_bb.add(_cancel);
		_bb.add(_prev);
		_bb.add(_next);
		_bb.add(_execute);

		return _bb;
	}
	
	public void setTitle(String title) {
		_win.setTitle(title);
	}
	
	public Window window(){
		return _win;
	}
	
	public Window owner(){
		return _owner;
	}
	
	public void addListener(WizardListener l){
		
		// Created lazily; null means no listeners.
		if(_listeners==null){
			_listeners = new ArrayList<WizardListener>(2);
		}
		_listeners.add(l);
	}
	
	public void removeListener(WizardListener l){
		if(_listeners==null){
			return;
		}
		_listeners.remove(l);
	}
	
	/**
	 * Open the wizard
	 */
	public void show(){
		// Selects the first page only on the first show with pages present. Later shows keep the
		// current page. With no pages the window opens empty.
		if( (_pages!=null) && (_pages.size()>0) && (_idx==-1)){
			setCurrentPage(0);	
		}
		
		_win.show();
	}

	/**
	 * Close the wizard
	 */
	public void hide(){
		_win.hide();
	}
	
	/**
	 * Set the window as busy.
	 * 
	 * @param msg
	 */
	public void setBusy(String msg){
		
		setBusy(msg, null);
	}

	/**
	 * Set the window as busy - with a cancellation handler
	 * 
	 * @param msg
	 * @param cancelHandler
	 */
	public void setBusy(String msg, BusyCancelHandler cancelHandler){
		
		// Keeps the cursor in place before the wait cursor so setNotBusy can restore it.
		Scene s = _win.getScene();
		_prevCursor = s.getCursor();
		s.setCursor(Cursor.WAIT);
	}
	
	public void setBusy(Node w){
		
		setBusy(null, null);
	}
	
	/**
	 * Clears the busy state on any outcome, success or failure. Returns the same future so the
	 * caller can chain on it.
	 */
	public <T> Future<T> setBusyUntil(Future<T> f, String msg){

		setBusy(msg, null);
		f.then(new AnyFutureResult<T>(){

			protected void any() {
				
				setNotBusy();
			}});
		
		return f;
	}
	/**
	 * Set the window as not busy.
	 */
	public void setNotBusy(){
	
		// Does nothing when setBusy has not been called.
		if(_prevCursor!=null){
			_win.getScene().setCursor(_prevCursor);
			_prevCursor = null;
		}
	}

	/**
	 * Runs the given action after a short delay, with the window marked busy
	 * until it completes.
	 * 
	 * @param op The busy message
	 * @param r The action to run
	 */
	public void execute(String op,final Runnable r) {
		
		if(r==null){
			return;
		}
		
		/* First make the window busy */
		setBusy(op);
		
		// Pause to make sure the UI is updated, then run on the application thread
		ApplicationThread.executeAsync(new Runnable(){

			public void run() {

				try {
					
					r.run();
				} finally {
					/* Now not busy */
					setNotBusy();
				}
			}
			
		}, 10l);
	}
	
	public WizardPage page(int i){
		return _pages.get(i);
	}
	
	/**
	 * The wizard listens to each page so that validity changes update the buttons. The title bar
	 * only shows a newly added page after the next page change.
	 */
	public void add(WizardPage p){
		
		_pages.add(p);
		p.addListener(this);
	}
	
	public void remove(WizardPage p){
		int idx = _pages.indexOf(p);
		if(idx==-1){
			return;
		}
		_pages.remove(p);
		p.removeListener(this);
		if(idx<_idx){
			// The current page moves down one place
			_idx--;
		} else if(_idx==idx){
			// Shows the page that took its place, or the new last page. The removed page is not
			// exited.
			_idx = -1;
			setCurrentPage(Math.min(idx,_pages.size()-1));
		}
	}
	
	public void previous(){
		if(_idx==0){
			return;
		}
		setCurrentPage(_idx-1);
	}
	
	/**
	 * On the last page, Next acts as finish.
	 */
	public void next(){
		if((_idx+1)>=_pages.size()){
			// Just finish
			finish();
			return;
		}
		setCurrentPage(_idx+1);
	}
	
	/**
	 * Returns the first invalid page's validity, in page order. With no pages this is valid.
	 */
	public Validity allPagesValid() {
		for(WizardPage p:_pages){
			Validity v = p.valid();
			if( !v.valid() ){
				return v;
			}
		}
		return IsValid.INSTANCE;
	}
	
	/**
	 * The current page gets exit() before anything executes. The window hides and listeners hear
	 * of finish only when the combined result is true. Otherwise the wizard stays open.
	 */
	protected void finish(){
		// Fire the exit from current screen event
		WizardPage cp = _pages.get(_idx);
		cp.exit(this);
		
		try {
			setBusyUntil(executeAll(),executeMessage()).then(new FutureResult<Boolean>(){

				public void result(Boolean r) throws Throwable {
					
					if(r==true){
						// Now good to exit
						_finished = true;
						_win.hide();
						notifyOfFinish();
					}
				}});
		} catch (Throwable t){
			
			UnhandledException.report("Performing action "+executeMessage(),t);
		}

	}
	
	private Future<Boolean> executeAll() throws Throwable {

		return executePages().then(execute());
	}
	
	/**
	 * Calls every page's execute in list order and skips null futures. With none left, it returns
	 * an already completed future.
	 */
	private Future executePages(){
		
		List<Future> es = null;
		
		// Run all of the pages in order
		for(WizardPage lp:_pages){
			Future fe = lp.execute(this);
			if(fe!=null){
				es = ListUtil.addTo(es,fe);
			}
		}
		
		if(es==null){
			return new CompletedFuture<Object>();
		}
		return Future.sequence(es);
	}
	
	/**
	 * Implementation specific execution at the very end!
	 */
	abstract protected Future<Boolean> execute() throws Throwable ;

	public static final String DEFAULT_EXECUTE_MESSAGE = "Executing..";

	
	/**
	 * Re-selecting the current index does nothing. Navigation is disabled before the page lookup,
	 * so an out-of-range index leaves both buttons disabled when get throws.
	 */
	protected void setCurrentPage(int idx){
		
		if( _idx==idx ){
			return;
		}
		
		// Disable navigation 
		_prev.setDisable(true);
		_next.setDisable(true);

		WizardPage p = _pages.get(idx);
		setCurrentPage(p,idx);
	}

	protected WizardPage currentPage(){
		
		return _pages.get(_idx);
	}

	/**
	 * Switches to the given page (with its index).
	 * 
	 * @param p The WizardPage
	 * @param idx The index of the page
	 */
	private void setCurrentPage(WizardPage p,int idx){
		
		/* Redraw the page titles */
		displayPageTitles(idx);
		
		setPageWidget(p);
		
		// Enable appropriate buttons
		if(idx==0){
			_prev.setDisable(true);
		} else {
			_prev.setDisable(false);
		}
		
		if(idx==_pages.size()-1){
		} else {
			_next.setText("Next");
		}

		changeOfState(p);
		
		// Skipped while _idx is -1: before the first page is shown, or after the current page was
		// removed.
		if( _idx>=0 ){

			WizardPage pp = _pages.get(_idx);
			pp.exit(this);
		}
		
		_idx  = idx;
		p.enter(this);
	}
	
	/**
	 * Clears first so only one page widget shows. A page with a null widget leaves the area empty.
	 */
	private void setPageWidget(WizardPage p){

		_cp.getChildren().clear();
		if(p.widget()!=null){
			_cp.getChildren().add(p.widget());
		}
	}
	
	private void styleAsInactive(Text n){
		
		DecorationUtil.setForegroundColour(n, NiceColours.WHITE);
		TextUtil.setBold(n);
	}
	
	private void styleAsActive(Text n){
	
		DecorationUtil.setForegroundColour(n, Color.rgb(228, 64,0));
		TextUtil.setBold(n);
	}
	
	/**
	 * Rebuilds the whole bar each time. For three pages it reads "Steps: 1. A + 2. B + 3. C".
	 */
	private void displayPageTitles(int idx){
		
		// Remove the previous navigation bar
		if(_nav!=null){
			_navParent.getChildren().remove(_nav);
			_nav = null;
		}

		_nav = new HBox(5);
		
		Text steps = new Text("Steps:");
		_nav.getChildren().add(steps);
		styleAsInactive(steps);
		steps.setFont(Font.font(null, FontWeight.NORMAL, HEADER_FONT_SIZE));
		
		// Overrides the spacing of 5 passed to the constructor.
		_nav.setSpacing(10);
		for(int i=0;i<_pages.size();i++){
			
			if(i>0){
				Text plus = new Text("+");
				_nav.getChildren().add(plus);
				styleAsInactive(plus);
				plus.setFont(Font.font(null, FontWeight.NORMAL, HEADER_FONT_SIZE));
			}
			
			WizardPage p = _pages.get(i);
			PageNav title = new PageNav(i,p);
			_nav.getChildren().add(title);
		}
		
		_navParent.getChildren().add(_nav);
	}
	
	/**
	 * Finish is enabled only when every page is valid. The status shows this page's own issue
	 * first, otherwise the first invalid page's. Next follows only this page's validity and stays
	 * disabled on the last page. With a null page, only Finish is updated.
	 */
	@Override
	public void changeOfState(WizardPage p){
		
		Validity av = allPagesValid();
		_execute.setDisable( ! av.valid() );
		
		if(p!=null){
			Validity pv = p.valid();

			Validity dv = pv;
			
			if(dv.valid()){
				dv = av;
			}
					
			_bb.setStatus(dv.reasonForIssue());
			if(isLastPage(p)){
				// There is no next page after the last one
				_next.setDisable(true);
			} else {
				_next.setDisable( ! pv.valid() );
			}
		}
	}
	
	private boolean isLastPage(WizardPage p){
	
		WizardPage lp = _pages.get(_pages.size()-1);
		if(lp.equals(p)){
			return true;
		}
		return false;
	}
	
	@Override
	public void changeOfWidget(WizardPage p){
		
		setPageWidget(p);
	}
	
	/**
	 * Just returns null in this case.
	 */
	@Override
	public Node gui() {
		
		return null;
	}
	
	/**
	 * Does nothing when no listener was added.
	 */
	protected void notifyOfFinish() throws Throwable {
		
		if(_listeners==null){
			return;
		}
		
		for(WizardListener l:_listeners){
			l.finished();
		}
	}
	
	protected void notifyOfCancel() throws Throwable {
		
		if(_listeners==null){
			return;
		}
		
		for(WizardListener l:_listeners){
			l.cancelled();
		}
	}
	
	protected void closed() {
	
	}
	
	protected String executeMessage(){
		
		return _executeMessage;
	}
	
	protected List<WizardPage> pages() {
		
		return _pages;
	}
}
