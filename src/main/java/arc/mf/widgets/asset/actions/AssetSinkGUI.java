/*
 * Builds a two-panel dialog body for sending assets to a sink, with sink settings on the left and
 * per-MIME-type transcoding on the right. The asset selection comes from a query, a namespace or a
 * list of asset ids. One server call fetches content statistics for that selection while another
 * fetches the transcode profile that creates the right panel. Changes from either panel and the
 * arrival of statistics all fire one listener registry, which the dialog uses to re-check valid().
 * execute then packages the selection, sink arguments and transcode sets into a transfer task run
 * by TransferManager.
 */
package arc.mf.widgets.asset.actions;

import arc.gui.CanInitiateAction;
import arc.gui.ValidatedInterfaceComponent;
import arc.gui.dialog.DialogProperties;
import arc.gui.jfx.colour.NiceColours;
import arc.gui.jfx.widget.dialog.Dialog;
import arc.gui.jfx.widget.util.DecorationUtil;
import arc.gui.jfx.widget.util.TextUtil;
import arc.gui.jfx.widget.util.WindowProvider;
import arc.mf.client.ServerClient;
import arc.mf.client.future.Future;
import arc.mf.client.future.FutureGuiResult;
import arc.mf.client.util.ActionListener;
import arc.mf.client.util.AsynchronousAction;
import arc.mf.client.util.IsNotValid;
import arc.mf.client.util.IsValid;
import arc.mf.client.util.MustBeValid;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.util.StateChangeListenerRegistry;
import arc.mf.client.util.Validity;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.ContentState;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.service.ServiceRef;
import arc.mf.model.service.ServiceTransform;
import arc.mf.model.sink.SinkRef;
import arc.mf.model.type.MimeTypeRef;
import arc.mf.widgets.asset.export.ExportRequestMetrics;
import arc.mf.widgets.asset.transcode.SvcTranscode;
import arc.mf.widgets.asset.transcode.TranscodeProfile;
import arc.mf.widgets.asset.transfer.TransferManager;
import arc.mf.widgets.sink.SinkConfigurationGUI;
import arc.mf.widgets.sink.SinkTransferMessage;
import arc.mf.widgets.sink.SinkTransferTask;
import arc.mf.widgets.transcode.TranscodeConfigurationGUI;
import arc.utils.CollectionUtil;
import arc.utils.DataSize;
import arc.utils.ListUtil;
import arc.utils.StringUtil;
import arc.utils.Transform;
import arc.utils.Transformer;
import arc.xml.XmlDoc;
import arc.xml.XmlDocWriter;
import arc.xml.XmlStringWriter;

import java.util.Collection;
import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Window;

/** Interface for sending a selection of assets to a sink, with optional transcoding.
 *  The sink configuration is shown on the left and the transcoding configuration on the right.
 */
public class AssetSinkGUI extends ValidatedInterfaceComponent implements CanInitiateAction,AsynchronousAction {

	/**
	 * Server service queried with the selection's where clause to count the matching assets and
	 * their content sizes.
	 */
	private static final ServiceRef CONTENT_STATUS = new ServiceRef("asset.content.status.statistics");

	/**
	 * Shared by both sub-panels, the statistics callback and the MustBeValid registered in the
	 * constructor, so any of them can trigger re-validation.
	 */
	private StateChangeListenerRegistry _sl = new StateChangeListenerRegistry();
	private Collection<AssetRef> _as;
	/**
	 * Selection sources: where() prefers _where, then _ns, then the ids in _as.
	 */
	private NamespaceRef 		 _ns;
	private String               _where;
	private HBox           		 _container;   // Nicer way of laying out this very wide dialog
	private VBox                 _sinkConfig;
	private VBox                 _xcodeConfig;
	private SinkConfigurationGUI _sg;
	private TranscodeConfigurationGUI _tg;
	private Text                      _uiStatus;
	private TextFlow                  _contentStatus;
	
	/**
	 * Stays false until the statistics reply arrives; valid() refuses the action until then.
	 */
	private boolean _contentResolved;
	/**
	 * Taken from the statistics reply and passed to the transfer message and task; both stay zero
	 * if the reply was null. _totalAssets counts only assets with content.
	 */
	private long    _totalSize;
	private long    _totalAssets;
	
	public AssetSinkGUI(Window w,
			            Collection<AssetRef> as,NamespaceRef ns,String where,
			            Collection<SinkRef> sinks) throws Throwable {
		_as = as;
		_ns = ns;
		_where = where;
		// The sink configuration GUI and then the transcoding one
		_sinkConfig = new VBox(5);
		DecorationUtil.setBorderColour(_sinkConfig,NiceColours.BLACK,1,3);
		// The left panel is 440 wide and the right 590, each fixed at 440 high; the status boxes
		// below match those widths.
		_sinkConfig.setPrefWidth(440);
		_sinkConfig.setMinHeight(440);
		_sinkConfig.setMaxHeight(440);
	
		_xcodeConfig = new VBox(5);
		_xcodeConfig.setPrefWidth(590);
		_xcodeConfig.setMinHeight(440);
		_xcodeConfig.setMaxHeight(440);
		DecorationUtil.setBorderColour(_xcodeConfig,NiceColours.BLACK,1,3);

		_uiStatus = new Text();
		TextUtil.set(_uiStatus,null, 14, FontWeight.BOLD,FontPosture.REGULAR,NiceColours.RED);
		StackPane b1 = new StackPane(_uiStatus);
		b1.setMaxHeight(40);
		b1.setMinHeight(40);
		b1.setPrefWidth(440);
		
		_contentStatus = new TextFlow();
		StackPane b2 = new StackPane(_contentStatus);
		b2.setMaxHeight(40);
		b2.setMinHeight(40);
		b2.setPrefWidth(590);
		
		// Compose it all
		_container = new HBox(20,new VBox(10,niceHeader("Sink configuration"),_sinkConfig,b1),
				new VBox(10,niceHeader("Transcoding configuration"),_xcodeConfig,b2));
		_container.setPadding(new Insets(5));
		
		// First the left box : the sink configuration
		_sg = new SinkConfigurationGUI(sinks);
		_sinkConfig.getChildren().add(_sg);
		_sg.addListener(new StateChangeListener(){
			@Override
			public void notifyOfChangeInState() throws Throwable {
				_sl.changed();
			}});
		
		// Then the right box : the mime type selection and then the mime type specific
		// transcoding
		SvcTranscode.describe(where()).then(
			new FutureGuiResult<TranscodeProfile>() {
				@Override
				public void guiResult(TranscodeProfile tp) throws Throwable {
					_tg = new TranscodeConfigurationGUI(tp);
					_xcodeConfig.getChildren().add(_tg);
					_tg.addListener(new StateChangeListener() {
						@Override
						public void notifyOfChangeInState() throws Throwable {
							_sl.changed();
						}});
				}});
		
		// And the status of request (like the number of matching assets)
		initiateContentStatus();
		
		// Delegates to this component's own changed() and valid(), with listeners held in _sl so
		// every forwarded change reaches whoever registered.
		addMustBeValid(new MustBeValid() {  // Register self to stop "unready" message being displayed
			@Override
			public boolean changed() {
				return AssetSinkGUI.this.changed();
			}

			@Override
			public void addChangeListener(StateChangeListener l) {
				_sl.add(l);
			}

			@Override
			public void removeChangeListener(StateChangeListener l) {
				_sl.remove(l);
			}

			@Override
			public Validity valid() {
				return AssetSinkGUI.this.valid();
			}});
	}
	
	/**
	 * Writes a summary such as "3 assets, 2 with content (size)", then one "; count (size) STATE"
	 * entry per content-state statistic, with the state name coloured by group. It appends to
	 * _contentStatus without clearing it.
	 */
	private void updateTotals(ExportRequestMetrics erm) {
		if (erm==null) return;
		StringBuilder ob = new StringBuilder();
		ob.append(erm.totalAssets()+" asset"+(erm.totalAssets()>1 ? "s" : "")+", "+erm.totalAssetsWithContent()+
				" with content ("+erm.contentSizeAsString()+")");
		_totalAssets = erm.totalAssetsWithContent();
		_totalSize = erm.contentSize();
		
		_contentStatus.getChildren().add(new Text(ob.toString()));
		
		List<ExportRequestMetrics.Statistic> statistics = erm.statistics();
		if (statistics!=null) {
			for (ExportRequestMetrics.Statistic s : statistics) {
				ContentState cs = s.contentState();
				_contentStatus.getChildren().add(new Text("; "+s.total()+" ("+
						DataSize.bytesToString(s.size())+") "));
				Color c = null;
				switch (cs) {
				case COPYING_ONLINE:
				case OFFLINE:
				case REMOTE:
					c = NiceColours.ORANGE;
					break;
				case INVALID:
				case MISSING:
				case UNREACHABLE:
					c = NiceColours.RED;
					break;
				case ONLINE_AND_OFFLINE:
				case ONLINE:
					c = NiceColours.GREEN;
					break;
				default:
					c = NiceColours.BLACK;
					break;
				}
				// Add the content state name, coloured by state
				Text tf = new Text(cs.name());
				TextUtil.set(tf, null, 14, FontWeight.BOLD, FontPosture.REGULAR, c);
				_contentStatus.getChildren().add(tf);
			}
		}
	}
	
	/**
	 * Even a null reply marks the content as resolved, and the change event then makes the dialog
	 * re-run valid().
	 */
	private void initiateContentStatus() throws Throwable {
		getStatistics().then(new FutureGuiResult<ExportRequestMetrics>() {
			@Override
			public void guiResult(ExportRequestMetrics r) throws Throwable {
				updateTotals(r);
				_contentResolved = true;
				_sl.changed();   // Unfreeze the ACTION BUTTON !
			}});
	}
	
	/**
	 * Sends a request whose only argument is where(), and parses the reply element into metrics.
	 */
	private Future<ExportRequestMetrics> getStatistics() throws Throwable {
		XmlStringWriter w = new XmlStringWriter();
		w.add("where",where());
		return CONTENT_STATUS.call(w.document(),new ServiceTransform<ExportRequestMetrics>() {
			@Override
			public ExportRequestMetrics transform(XmlDoc.Element e, List<ServerClient.Output> outputs) throws Throwable {
				return ExportRequestMetrics.fromElement(e);
			}});
	}
	
	private Region niceHeader(String t) {
		Text l = new Text(t);
		TextUtil.set(l,(String)null, 14, FontWeight.BLACK,FontPosture.REGULAR,NiceColours.BLACK);
		StackPane p = new StackPane(l);
		DecorationUtil.setBorderColour(p,NiceColours.BLACK,1,3);
		p.setPadding(new Insets(20));
		return p;
	}

	/**
	 * Reports changes in the sink panel first; the transcode panel is only consulted once its
	 * profile has loaded.
	 */
	@Override
	public boolean changed() {
		if (_sg.changed()) {
			return true;
		}
		if (_tg==null) {
			return false;  // Hasn't had time to set up yet
		}
		return _tg.changed();
	}

	/**
	 * Checks in a fixed order: statistics received, sink configuration valid, then transcoding
	 * valid, with a missing transcode panel counting as valid. Each outcome also sets or clears
	 * the status text, so calling it updates the display.
	 */
	@Override
	public Validity valid() {
		if (!_contentResolved) {
			String s = "Requesting content status from server ...";
			_uiStatus.setText(s);
			return new IsNotValid(s);
		}
		Validity v = _sg.valid();
		if (!v.valid()) {
			_uiStatus.setText(v.reasonForIssue());
			return v;
		}
		
		if (_tg==null) {    // Not set up yet
			v = IsValid.INSTANCE;
		} else {
			v = _tg.valid();
		}
		if (v.valid()) {
			_uiStatus.setText(null);
		} else {
			_uiStatus.setText(v.reasonForIssue());
		}
		return v;		
	}

	/**
	 * With no query and no namespace, the asset ids become an OR list: ids 12 and 34 give "(id=12
	 * or id=34)". A namespace path /data gives "namespace >= '/data'" with any single quotes
	 * escaped.
	 */
	private String where() {
		if (_where!=null) {
			return _where;
		}
		if (_ns!=null) {
			return "namespace >= '"+StringUtil.escapeSingleQuotes(_ns.path())+"'";
		}
		StringBuilder w = new StringBuilder("(");
		String or = "";
		for (AssetRef a : _as) {
			w.append(or+"id="+a.id());
			or = " or ";
		}
		return w.toString()+")";
	}
	
	@Override
	public Node gui() throws Throwable {
		return _container;
	}

	/**
	 * Only queues the transfer: the listener is told it succeeded once the task is handed to
	 * TransferManager, not when the transfer finishes.
	 */
	@Override
	public void execute(ActionListener l) throws Throwable {
		
		// Source MIME types selected for transcoding
		Collection<MimeTypeRef> froms = _tg==null ? null : _tg.fromMimeTypes(); // Maybe empty if not transcoding
		String where = where();

		// Create XML configuration argument of the sink
		XmlDocWriter sinkArgs = new XmlDocWriter("sink");
		// Sink settings are written under a root element named sink, whose root goes into the
		// message.
		_sg.save(sinkArgs);
		
		// Create the transcode sets
		List<SinkTransferMessage.TranscodeSet> ts;
		if (CollectionUtil.isEmpty(froms)) {
			
			// No source types are selected, so one set with neither a type nor arguments is sent.
			ts = ListUtil.list(new SinkTransferMessage.TranscodeSet(null,null));
		} else {
			ts = Transform.transform(froms,new Transformer<MimeTypeRef,SinkTransferMessage.TranscodeSet>(){
				@Override
				public SinkTransferMessage.TranscodeSet transform(MimeTypeRef input) throws Throwable {
					// Each selected source type gets a set; only types with a value in the panel
					// carry the transcode element the panel writes, and the others carry null
					// arguments.
					if (_tg.hasSomeValueFor(input)) {
						// We need an XmlDocWriter wrapped document for the transcode arguments
						XmlDocWriter xcodeArgs = new XmlDocWriter();
	 					_tg.save(input,xcodeArgs);
	 					return new SinkTransferMessage.TranscodeSet(input,xcodeArgs.root().element("transcode"));	
					}
 					return new SinkTransferMessage.TranscodeSet(input,null);	
				}});
		}
		
		// Carries the query rather than the asset list, plus the totals gathered from the
		// statistics.
		SinkTransferMessage stm = new SinkTransferMessage(where, ts, 
				sinkArgs.root(),_totalSize,_totalAssets);
		SinkTransferTask stt = new SinkTransferTask(_sg.sink(),stm,_totalSize,_totalAssets);
		
		TransferManager.addTask(stt);
		if (l!=null) {
			l.executed(true); // We deliberately kick off into a background thread (via the TransferManager)
		}		
	}
	
	/** Presents this interface as a dialog for sending the selected assets to a sink.
	 * @param w
	 * @param where  Selection query for the assets to send
	 * @throws Throwable
	 */
	public static void display(WindowProvider w,String where,Collection<SinkRef> sinks) throws Throwable {
		Window win = w==null ? null : w.window();
		// The selection is given by the where query alone.
		final AssetSinkGUI g = new AssetSinkGUI(win,null,null,where,sinks);
		DialogProperties dp = new DialogProperties("Transfer to sink",g);
		dp.setOwner(win);
		dp.setSize(AssetSinkAction.WIDTH,AssetSinkAction.HEIGHT);
		dp.setCancelLabel("Cancel");
		dp.setButtonLabel("Send assets");
		dp.setButtonAction(new AsynchronousAction(){
			@Override
			public void execute(ActionListener l) throws Throwable {
				g.execute(l);		
			}});
		Dialog.postDialog(dp);
	}

	
}
