/*
 * Base for layout blocks shown as grids: it keeps the column summaries, the reports, the declared
 * services split by scope into per-entry and per-list collections, and drag-and-drop settings.
 * Subclasses supply the query via query(Asset). Its static helpers substitute tokens into query or
 * label text: makeTokens finds every "$..." token, makeTokenValues resolves each one against an
 * asset (its id, its citeable id or a metadata path), and edit applies those values in turn.
 * DragWidgetAppearance uses the same helpers to fill drag-widget labels once an asset has been
 * resolved.
 */
package arc.mf.model.asset.model;

import arc.mf.client.future.CompletedFuture;
import arc.mf.client.future.DerivativeFuture;
import arc.mf.client.future.Future;
import arc.mf.client.util.UnhandledException;
import arc.mf.dtype.CiteableId;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.asset.model.actions.ActionInLayout;
import arc.mf.model.asset.model.actions.AddedService;
import arc.mf.model.asset.model.actions.DropResponse;
import arc.mf.model.asset.model.actions.PrintedReport;
import arc.mf.model.service.ServiceRef;
import arc.utils.CollectionUtil;
import arc.utils.ListUtil;
import arc.utils.Predicate;
import arc.utils.Transform;
import arc.utils.Transformer;
import arc.xml.XmlDoc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract public class GridBlock extends LayoutBlock {

	/**
	 * These two tokens are replaced by the asset's identifiers rather than by a metadata value.
	 */
	private static final String ID_VAR = "$id";
	private static final String CID_VAR = "$cid";
	/**
	 * A token is "$" followed by letters, digits, "_", "/", ":", "-" or "."; in "id=$id and
	 * x='$doc/name'" the matches are "$id" and "$doc/name".
	 */
	private static final Pattern TOKEN_PATTERN = Pattern
			.compile("(\\$[\\w/:\\-\\.]+)");
	
	private List<AssetModelEntity.Summary> _summaries;
	private Collection<ActionInLayout> _setServices;
	private Collection<ActionInLayout> _entityServices;
	private Collection<ActionInLayout> _reports;
	private boolean _draggable;
	private DropResponse _dropResponse;
	private DragWidgetAppearance _dragWidgetAppearance;
	
	///
	///   T O K E N S
	///
	
	public static class TokenValue {
		/**
		 * Token text including its leading "$", and the text that replaces it.
		 */
		private String _token;
		private String _value;

		public TokenValue(String token, String value) {
			_token = token;
			_value = value;
		}

		public TokenValue(String token, long value) {
			this(token, String.valueOf(value));
		}

		/**
		 * A null citeable id gives a null value, which makes edit leave the query unchanged.
		 */
		public TokenValue(String token, CiteableId cid) {
			this(token, cid == null ? null : cid.toString());
		}

		/**
		 * For token "$id" with value "42", "id=$id or x=$idx" becomes "id=42 or x=$idx", because
		 * the lookahead stops "$id" matching inside "$idx".
		 */
		public String edit(String query) {
			if (_token != null && _value != null) {
				// The token is matched literally, and only where no further token character
				// follows it. The value is inserted as written.
				return query.replaceAll(Pattern.quote(_token) + "(?![\\w/:\\-\\.])",
						Matcher.quoteReplacement(_value));
			}
			return query;
		}
	}
	
	
	///
	///   D R A G   W I D G E T
	///

	public static class DragWidgetContent {
		/**
		 * Labels here already have their tokens replaced.
		 */
		private String _upperLabel;
		private String _icon;
		private String _lowerLabel;

		protected DragWidgetContent(String upperLabel, String icon,
				String lowerLabel) {
			_upperLabel = upperLabel;
			_icon = icon;
			_lowerLabel = lowerLabel;
		}

		public String upperLabel() {
			return _upperLabel;
		}

		public String lowerLabel() {
			return _lowerLabel;
		}
	}

	public static class DragWidgetAppearance {
		private String _upperLabel;
		private String _icon;
		private String _lowerLabel;

		// implementation details
		private Collection<String> _upperTokens;
		private Collection<String> _lowerTokens;
		/**
		 * True when either label contains any token; when false the asset is never resolved.
		 */
		private boolean _needsResolution;

		public DragWidgetAppearance(XmlDoc.Element xe) throws Throwable {
			_upperLabel = xe.value("upper-label");
			_icon = xe.value("icon");
			_lowerLabel = xe.value("lower-label");
			_upperTokens = makeTokens(_upperLabel);
			_lowerTokens = makeTokens(_lowerLabel);
			_needsResolution = CollectionUtil.isNotEmpty(_lowerTokens)
					|| CollectionUtil.isNotEmpty(_upperTokens);
		}

		/**
		 * With tokens present, the asset is resolved asynchronously and both labels are edited
		 * against its metadata; otherwise an already completed future returns the labels as
		 * written.
		 */
		public Future<DragWidgetContent> dragWidget(final AssetRef ar) {
			if (_needsResolution) {
				return ar.resolveInFuture().then(
						new DerivativeFuture<Asset, DragWidgetContent>() {
							@Override
							protected void doFutureWork() throws Throwable {
								Asset a = past().result();
								// Paths are used as written, so "$doc/name" reads metadata path
								// "doc/name".
								String upperLabel = edit(a, false, _upperLabel,
										_upperTokens);
								String lowerLabel = edit(a, false, _lowerLabel,
										_lowerTokens);
								setResult(new DragWidgetContent(upperLabel,
										_icon, lowerLabel));
							}
						});
			}
			// else
			return new CompletedFuture<DragWidgetContent>(
					new DragWidgetContent(_upperLabel, _icon, _lowerLabel));
		}


	}

	///
	/// G R I D  B L O C K
	///
	
	public GridBlock(String label, String instructions, String tabId,
			String rowId, Integer width, int order) {
		// Delegates with no summaries.
		this(label, instructions, tabId, rowId, width, order, null);
	}

	public GridBlock(String label, String instructions, String tabId,
			String rowId, Integer width, int order, List<AssetModelEntity.Summary> summaries) {
		super(label, instructions, tabId, rowId, width, Integer
				.valueOf(order));
		// A null or empty list leaves the summaries null.
		if (!ListUtil.isEmpty(summaries)) {
			addSummaries(summaries);
		}
	}

	public GridBlock(XmlDoc.Element be) throws Throwable {
		super(be);
		addSummaries(be);
		_reports = be.elements("report", new Transformer<XmlDoc.Element,ActionInLayout>(){
			@Override
			public ActionInLayout transform(XmlDoc.Element xe) throws Throwable {
				return new PrintedReport(xe);
			}});
		Collection<ActionInLayout> services = be.elements("service", new Transformer<XmlDoc.Element,ActionInLayout>(){
			@Override
			public ActionInLayout transform(XmlDoc.Element xe) throws Throwable {
				return new AddedService(xe);
			}});
		// Each declared service is filtered by scope: ENTRY goes to the entry list, LIST to the
		// set list, BOTH to both. A service with any other scope lands in neither.
		_entityServices = Transform.filter(services, new Predicate<ActionInLayout>(){
			@Override
			public boolean eval(ActionInLayout s) throws Throwable {
				ActionInLayout.Scope ss = s.scope();
				return ss == ActionInLayout.Scope.ENTRY || ss == ActionInLayout.Scope.BOTH;
			}});
		_setServices = Transform.filter(services, new Predicate<ActionInLayout>(){
			@Override
			public boolean eval(ActionInLayout s) throws Throwable {
				ActionInLayout.Scope ss = s.scope();
				return ss == ActionInLayout.Scope.LIST || ss == ActionInLayout.Scope.BOTH;
			}});
		// Dragging is on unless the layout turns it off.
		_draggable = be.booleanValue("enable-drag", true);
		XmlDoc.Element dr = be.element("drop-response");
		// The precondition service is optional and stays null when its element is absent.
		if (dr != null) {
			DropService service = new DropService(dr.element("drop-service"));
			XmlDoc.Element prex = dr.element("precondition-service");
			DropService pre = null;
			if (prex != null) {
				pre = new DropService(prex);
			}
			_dropResponse = new DropResponse(pre, service);
		}
		dr = be.element("drag-widget-appearance");
		if (dr != null) {
			_dragWidgetAppearance = new DragWidgetAppearance(dr);
		}
	}

	public List<AssetModelEntity.Summary> summaries() {
		return _summaries;
	}

	/**
	 * Each "column" element becomes one summary; an empty result adds nothing.
	 */
	protected void addSummaries(XmlDoc.Element be) throws Throwable {
		List<AssetModelEntity.Summary> summaries = be.elements("column",
				new Transformer<XmlDoc.Element, AssetModelEntity.Summary>() {
					@Override
					public AssetModelEntity.Summary transform(XmlDoc.Element fe) throws Throwable {
						return new AssetModelEntity.Summary(fe);
					}
				});
		if (!ListUtil.isEmpty(summaries)) {
			addSummaries(summaries);
		}
	}
	
	/**
	 * The first list is kept by reference, so later addSummaries or addSummary calls change the
	 * list the caller passed in.
	 */
	protected void addSummaries(List<AssetModelEntity.Summary> summaries) {
		if (_summaries==null) {
			_summaries = summaries;
		} else {
			_summaries.addAll(summaries);
		}
	}

	public void addSummary(AssetModelEntity.Summary summary) {
		if (_summaries == null) {
			_summaries = new ArrayList<AssetModelEntity.Summary>();
		}
		_summaries.add(summary);
	}

	public void removeSummary(AssetModelEntity.Summary summary) {
		if (_summaries != null) {
			_summaries.remove(summary);
		}
	}

	/**
	 * Grid queries go to the asset query service.
	 */
	public ServiceRef service() {
		return AssetServices.ASSET_QUERY;
	}
	
	public Collection<ActionInLayout> setServices() {
		return _setServices;
	}

	public Collection<ActionInLayout> entityServices() {
		return _entityServices;
	}

	public Collection<ActionInLayout> reports() {
		return _reports;
	}

	public boolean isDraggable() {
		return _draggable;
	}

	public DropResponse dropResponse() {
		return _dropResponse;
	}

	public DragWidgetAppearance dragWidgetAppearance() {
		return _dragWidgetAppearance;
	}
	
	abstract public String query(Asset a);

	/**
	 * Returns the path unchanged.
	 */
	public String xpath(Asset a, String xpath) {
		return xpath;
	}

	/**
	 * The list is created lazily with room for one action, as most blocks add at most a few.
	 */
	protected void addSetService(ActionInLayout s) {
		if (_setServices == null) {
			_setServices = new ArrayList<ActionInLayout>(1);
		}
		_setServices.add(s);
	}

	protected void addEntryService(ActionInLayout s) {
		if (_entityServices == null) {
			_entityServices = new ArrayList<ActionInLayout>(1);
		}
		_entityServices.add(s);
	}
	
	/**
	 * Returns null for null text. Otherwise it returns every match in order, with duplicates kept,
	 * or an empty list when there are none.
	 */
	protected static Collection<String> makeTokens(String query) {
		if (query == null)
			return null;
		Collection<String> tokens = new ArrayList<String>();
		Matcher matcher = TOKEN_PATTERN.matcher(query);
		if (matcher == null) {
			return null;
		}
		while (matcher.find()) {
			tokens.add(matcher.group(1));
		}
		return tokens;
	}

	/**
	 * The asset may be null only when the tokens are $id or $cid; any other token reads the
	 * asset's metadata.
	 */
	protected static Collection<TokenValue> makeTokenValues(Asset a, boolean metaIsTemplated,
			Collection<String> tokens) {
		Collection<TokenValue> v = new ArrayList<GridBlock.TokenValue>();
		for (String t : tokens) {
			// With a null asset, $cid and $id skip these branches and are treated as metadata
			// paths instead.
			if (t.equals(CID_VAR) && a!=null) {
				v.add(new TokenValue(CID_VAR, a.cid()));
				continue;
			} else if (t.equals(ID_VAR) && a!=null) {
				v.add(new TokenValue(ID_VAR, a.id()));
				continue;
			}
			String xpath;
			if (metaIsTemplated) {
				// For templated metadata "$doc/a/b" becomes
				// metadata[@type="doc"]/definition/element[@name="a"]/element[@name="b"]/value; a
				// token with no "/" yields null, so it gets no value and stays in the text.
				xpath = xpathToTemplatePath(t.substring(1), true);
			} else {
				xpath = t.substring(1);
			}
			if (xpath != null) {
				String val = null;
				try {
					val = a.meta().value(xpath);
				} catch (Throwable e) {
					UnhandledException.report("editing query string", e);
				}
				// A missing value, or one whose read failed and was reported, becomes an empty
				// string, so the token is removed rather than left in place.
				v.add(new TokenValue(t, val == null ? "" : val));
			}
		}
		return v;
	}

	/**
	 * Converts a "document/path" expression into the matching path within a
	 * metadata template definition.
	 * 
	 * @param inpath
	 *            document/path
	 * @param includeDoc
	 *            set true to prefix the path with the metadata document selector
	 * @return the template path, or null if the input is null or has no '/'
	 */

	public static String xpathToTemplatePath(String inpath, boolean includeDoc) {
		if (inpath == null)
			return null;

		int p = inpath.indexOf('/');
		if (p == -1)
			return null;
		String doc = inpath.substring(0, p);
		String rest = inpath.substring(p + 1, inpath.length());
		String[] pathElements;
		if (rest == null || rest.equals("")) {
			pathElements = new String[0];
		} else {
			pathElements = rest.split("/");
		}

		// With includeDoc true, "doc/a" gives
		// metadata[@type="doc"]/definition/element[@name="a"]/value, and "doc/" gives
		// metadata[@type="doc"]/definition/value.
		String outpath = "definition";

		if (includeDoc) {
			outpath = "metadata[@type=\"" + doc + "\"]/" + outpath;
		}

		for (String pathElement : pathElements) {
			outpath = outpath + "/element[@name=\"" + pathElement + "\"]";
		}
		outpath = outpath + "/value";
		return outpath;
	}

	/**
	 * Null text returns null, and text with no tokens is returned unchanged without touching the
	 * asset.
	 */
	protected static String edit(Asset a, boolean metaIsTemplated, String query, Collection<String> tokens) {
		if (query == null) {
			return null;
		}
		if (CollectionUtil.isEmpty(tokens)) {
			return query;
		}

		Collection<TokenValue> values = makeTokenValues(a, metaIsTemplated, tokens);
		String out = query;
		// Values are applied one after another to the growing result. If a token appears twice,
		// the first value replaces every occurrence and the second finds nothing. A value that
		// itself contains a later token is edited again.
		for (TokenValue v : values) {
			out = v.edit(out);
		}
		return out;
	}

}
