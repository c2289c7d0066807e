/*
 * Drives the explorer's SearchPanel against a signed-in server. seed creates two namespaces, three
 * project assets with demo:project metadata, and a template holding four saved searches. Each test
 * sets up the panel in a shown window and turns its current query into sorted asset names. Server
 * calls end in CompletableFutures waited on for up to 20 seconds, and UI work runs on the FX
 * thread through Fx.call and Fx.await. Static state (_nsId, _shown) is shared across tests, and
 * @AfterEach hides the window.
 */
package arc.gui.jfx.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.gui.jfx.widget.input.AutoCompleteTextField;
import arc.gui.jfx.widget.input.DynamicComboBox;
import arc.gui.text.TextSuggestion;
import arc.mf.client.ServerClient;
import arc.mf.desktop.Fx;
import arc.mf.desktop.server.ServiceCall;
import arc.mf.desktop.server.ServiceResponseHandler;
import arc.mf.desktop.server.SignedIn;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.asset.AssetSetRef;
import arc.mf.model.asset.filter.AssetQueryFilter;
import arc.mf.model.asset.namespace.Namespace;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.namespace.NamespaceTreeNode;
import arc.mf.model.asset.namespace.NamespaceTreeRef;
import arc.mf.widgets.asset.data.AssetTextSuggestDataSource;
import arc.mf.widgets.asset.query.AssetSummaryRef;
import arc.mf.widgets.asset.query.AssetSummaryRefFactory;
import arc.mf.widgets.asset.query.AssetSummarySpecification;
import arc.mf.widgets.search.fields.FieldView;
import arc.mf.widgets.search.fields.FieldViewFactoryRegistry;
import arc.xml.XmlDoc;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.control.skin.ComboBoxListViewSkin;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.text.Text;
import javafx.stage.Stage;

/**
 * Text search, suggestions while typing, saved searches and their field views: the
 * explorer's SearchPanel (and its suggestion source) against the stand-in.
 */
class SearchPanelJobsTest {

	/**
	 * TOP holds the project assets, and TEMPLATES holds the template assets.
	 */
	static final String TOP = "/test-search", TEMPLATES = "/test-search-templates";
	/**
	 * TOP's id, resolved once in seed. template() writes it into each template's namespace-id.
	 */
	static long _nsId;

	@BeforeAll
	static void seed() throws Throwable {
		// Sign-in comes first, because every later call goes to the server. The field view
		// registry must be initialised before saved searches can build their views.
		SignedIn.server();
		FieldViewFactoryRegistry.initialize();
		for (String p : new String[] { TOP, TEMPLATES }) {
			CompletableFuture<Object> done = new CompletableFuture<>();
			// The callback completes the future. get fails with a TimeoutException if creation
			// takes more than 20 seconds.
			new Namespace(p, null).create(done::complete);
			done.get(20, TimeUnit.SECONDS);
		}
		_nsId = SignedIn.await(new NamespaceRef(TOP).resolveInFuture()).id();
		// The data splits the queries. "telescope" is in notes and o-brien; status "active" is on
		// notes and plan; budget at least 6000 fits only notes (12000); titles starting "Alpha"
		// are notes and plan; starts within 30 days fit only notes (3 days ago, against 40 and
		// 400).
		project("notes.txt", "Kick-off notes: telescope calibration.", "Alpha notes", "active", 12000, 3);
		project("o-brien.txt", "O'Brien's telescope report", "Beta", "done", 800, 400);
		project("plan.txt", "Plan for the year", "Alpha plan", "active", 5000, 40);
		// The saved searches appear in this order as FieldViews, with labels Status, Budget at
		// least, Title starts with and Started in the last. The status search has no operator
		// element.
		create(TEMPLATES, "search.xml", "<searches>" + search("status", null, "Status")
				+ search("budget", "greater than or equal to", "Budget at least")
				+ search("title", "starts with", "Title starts with")
				+ search("start", "in the last", "Started in the last") + "</searches>", template("search", "self"));
	}

	static void project(String name, String text, String title, String status, int budget, int daysAgo)
			throws Throwable {
		// daysAgo * 86400000L is computed in long. For 400 days that is 34,560,000,000 ms, which
		// would overflow an int product. The date is written as day, English short month and
		// four-digit year.
		String start = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH)
				.format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
		create(TOP, name, text, "<demo:project><title>" + title + "</title><status>" + status + "</status><budget>"
				+ budget + "</budget><start>" + start + "</start></demo:project>");
	}

	static String search(String el, String op, String label) {
		// For example, search("budget", "greater than or equal to", "Budget at least") builds an
		// xpath of demo:project/budget with that operator and label.
		return "<search><xpath>demo:project/" + el + "</xpath>" + (op == null ? "" : "<operator>" + op + "</operator>")
				+ "<label>" + label + "</label></search>";
	}

	static String template(String criteria, String scope) {
		// The criteria text is written both as the criteria and as the name. The scope attribute
		// is passed through as given: "self" for the saved searches and "all" for the
		// configurations.
		return "<arc.gui.client:application-template><app>explorer</app><criteria>" + criteria
				+ "</criteria><namespace-id scope=\"" + scope + "\">" + _nsId + "</namespace-id><name>" + criteria
				+ "</name></arc.gui.client:application-template>";
	}

	static long create(String ns, String name, String content, String meta) throws Throwable {
		CompletableFuture<Long> id = new CompletableFuture<>();
		// Names ending in .xml are sent as text/xml, and anything else as text/plain. The future
		// completes with the new asset's id, or exceptionally if the call fails.
		new ServiceCall("asset.create")
				.setArguments("<namespace>" + ns + "</namespace><name>" + name + "</name><meta>" + meta + "</meta>")
				.setInput(new ServerClient.Input(name.endsWith(".xml") ? "text/xml" : "text/plain",
						new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8))))
				.setResponseHandler(new ServiceResponseHandler() {
					public void response(XmlDoc.Element re) throws Throwable {
						id.complete(re.longValue("id"));
					}

					public boolean failed(Throwable t) {
						id.completeExceptionally(t);
						return true;
					}
				}).execute();
		return id.get(20, TimeUnit.SECONDS);
	}

	/** The names of the assets the list shows for the panel's query. */
	static List<Object> names(SearchPanel p) throws Throwable {
		// Asks only for each asset's name, with the panel's current query, and takes the first
		// 100. Sorting makes the comparisons independent of server order.
		AssetSummarySpecification spec = new AssetSummarySpecification();
		spec.declare("name", "name");
		AssetQueryFilter f = new AssetQueryFilter();
		f.setQuery(Fx.call(p::query));
		CompletableFuture<List<AssetSummaryRef>> got = new CompletableFuture<>();
		new AssetSetRef<>(f, new AssetSummaryRefFactory(spec)).resolve(0, 100, got::complete);
		return got.get(20, TimeUnit.SECONDS).stream().map(a -> a.rawValueOf("name")).sorted()
				.collect(Collectors.toList());
	}

	static Stage _shown;

	/** The panel in a shown window, with the test collection selected in the tree. */
	static SearchPanel panel() throws Throwable {
		SearchPanel p = shown();
		select(p, TOP);
		return p;
	}

	/** A new panel in a shown window (closed after each test). */
	static SearchPanel shown() throws Throwable {
		// The stage is kept in _shown so closeThePanel can hide it after the test.
		return Fx.call(() -> {
			SearchPanel sp = new SearchPanel();
			_shown = new Stage();
			_shown.setScene(new Scene(sp, 300, 700));
			_shown.show();
			return sp;
		});
	}

	/** Selects the collection in the tree, and waits until the panel has told the list. */
	static void select(SearchPanel p, String path) throws Throwable {
		long id = SignedIn.await(new NamespaceRef(path).resolveInFuture()).id();
		// The listener is added before setNamespace so that the first notification is not missed.
		// get returns once that notification arrives.
		CompletableFuture<Object> told = new CompletableFuture<>();
		Fx.call(() -> {
			p.addValueChangedListener(told::complete);
			p.setNamespace(List.of(new NamespaceTreeNode(new NamespaceTreeRef(new NamespaceRef(path, id)), false, null)));
			return null;
		});
		told.get(20, TimeUnit.SECONDS);
	}

	/**
	 * Collects matching nodes depth-first, n itself first, in child order. Tests rely on that
	 * order, for example when taking the first TextField of a FieldView.
	 */
	static <T extends Node> List<T> all(Node n, Class<T> c) {
		List<T> r = new ArrayList<>();
		if (c.isInstance(n)) {
			r.add(c.cast(n));
		}
		if (n instanceof Parent) {
			for (Node k : ((Parent) n).getChildrenUnmodifiable()) {
				r.addAll(all(k, c));
			}
		}
		return r;
	}

	/** Types the text into the box and presses Enter. */
	static void type(TextField t, String text) throws Throwable {
		// The ActionEvent plays the part of pressing Enter on the field.
		Fx.call(() -> {
			t.setText(text);
			t.fireEvent(new ActionEvent());
			return null;
		});
	}

	static TextField textSearch(SearchPanel p, String prompt) throws Throwable {
		// The first AutoCompleteTextField is the text search box. Its prompt is waited for because
		// a configuration template can change it after the panel appears.
		TextField t = Fx.call(() -> all(p, AutoCompleteTextField.class).get(0));
		Fx.await(() -> prompt.equals(t.getPromptText()));
		assertEquals(prompt, Fx.call(t::getPromptText));
		return t;
	}

	@AfterEach
	void closeThePanel() throws Throwable {
		Fx.call(() -> {
			if (_shown != null) {
				_shown.hide();
				_shown = null;
			}
			return null;
		});
	}

	@Test
	void textAndEnterListTheMatchingAssetsAndClearingRestoresTheList() throws Throwable {
		SearchPanel p = panel();
		TextField t = textSearch(p, "Search for text tokens");
		// "telescope" matches notes and o-brien. "PLAN.TXT" finds plan.txt despite the case. Empty
		// text drops the text filter, leaving only the namespace filter.
		type(t, "telescope");
		assertEquals(List.of("notes.txt", "o-brien.txt"), names(p));
		assertTrue(Fx.call(p::hasNonNamespaceFilter));
		type(t, "PLAN.TXT");
		assertEquals(List.of("plan.txt"), names(p));
		type(t, "");
		assertEquals(List.of("notes.txt", "o-brien.txt", "plan.txt"), names(p));
		assertFalse(Fx.call(p::hasNonNamespaceFilter));
	}

	@Test
	void enterInTheTextBoxSearchesOnce() throws Throwable {
		SearchPanel p = panel();
		TextField t = textSearch(p, "Search for text tokens");
		List<Object> told = new ArrayList<>();
		Fx.call(() -> {
			p.addValueChangedListener(told::add);
			t.setText("telescope");
			// Raw Enter press and release are fired. Exactly one value-changed notification must
			// follow, not one per event.
			t.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
			t.fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.ENTER, false, false, false, false));
			return null;
		});
		assertEquals(1, told.size());
	}

	@Test
	void anApplicationConfigurationTemplateSetsTheTextSearch() throws Throwable {
		// A configuration with scope "all", literal text search and its own prompt. It is
		// destroyed in finally so later tests see the default prompt.
		long id = create(TEMPLATES, "config.xml", "<application-configuration><text-search><type>literal</type>"
				+ "<prompt>Find text</prompt></text-search></application-configuration>",
				template("application-configuration", "all"));
		try {
			SearchPanel p = panel();
			TextField t = textSearch(p, "Find text");
			// With literal search, text containing apostrophes must still match o-brien.txt alone.
			type(t, "o'brien's tele");
			assertEquals(List.of("o-brien.txt"), names(p));
		} finally {
			SignedIn.await(AssetServices.ASSET_DESTROY.call("<id>" + id + "</id>"));
		}
	}

	@Test
	void anApplicationConfigurationWithoutTextSearchKeepsTheDefaults() throws Throwable {
		long id = create(TEMPLATES, "config.xml", "<application-configuration/>",
				template("application-configuration", "all"));
		try {
			// The panel is shown without selecting a collection. Without a text-search section,
			// the default prompt remains.
			textSearch(shown(), "Search for text tokens");
		} finally {
			SignedIn.await(AssetServices.ASSET_DESTROY.call("<id>" + id + "</id>"));
		}
	}

	@Test
	void beforeAnyCollectionIsChosenChildCollectionsAndTextSearchEverywhere() throws Throwable {
		SearchPanel p = shown();
		Fx.call(() -> {
			// No collection is selected and deep search is on. containsAll is used because other
			// assets on the server may contain the word too.
			p.setDeepSearch(true);
			return null;
		});
		type(textSearch(p, "Search for text tokens"), "telescope");
		List<Object> n = names(p);
		assertTrue(n.containsAll(List.of("notes.txt", "o-brien.txt")) && !n.contains("plan.txt"), n.toString());
	}

	@Test
	void typedLettersGiveTheWordsOfTheCollectionsAssets() throws Throwable {
		AssetQueryFilter f = new AssetQueryFilter();
		f.setQuery("namespace = '" + TOP + "'");
		CompletableFuture<List<TextSuggestion>> got = new CompletableFuture<>();
		// Loads up to 10 suggestions for "tel" among the words of TOP's assets. "telescope" occurs
		// in two assets but must be suggested once.
		new AssetTextSuggestDataSource(f).load(new TextSearchFilter("tel", true, Long.MAX_VALUE, Long.MAX_VALUE), 0,
				10, new arc.gui.jfx.data.DataLoadHandler<TextSuggestion>() {
					public void loaded(long s, long e, long total, List<TextSuggestion> ts,
							arc.gui.jfx.data.DataLoadAction a) {
						got.complete(ts);
					}

					public void updateTotal(long total) {
					}
				});
		assertEquals(List.of("telescope"),
				got.get(20, TimeUnit.SECONDS).stream().map(TextSuggestion::text).collect(Collectors.toList()));
	}

	@Test
	void aSavedSearchOfTheCollectionFiltersWithItsFields() throws Throwable {
		SearchPanel p = panel();
		// The field views arrive asynchronously from the saved-search template, so the test waits
		// for all four.
		Fx.await(() -> all(p, FieldView.class).size() == 4);
		List<FieldView> vs = Fx.call(() -> all(p, FieldView.class));
		assertEquals(List.of("Status", "Budget at least", "Title starts with", "Started in the last"),
				vs.stream().map(FieldView::label).collect(Collectors.toList()));
		Text statusLabel = Fx.call(() -> all(vs.get(0), Text.class).get(0));
		// The tooltip sits in the node's properties under this key once installed, so its arrival
		// is waited for.
		Fx.await(() -> statusLabel.getProperties().get("javafx.scene.control.Tooltip") != null);
		assertTrue(Fx.call(() -> statusLabel.getProperties().containsKey("javafx.scene.control.Tooltip")));

		@SuppressWarnings("unchecked")
		ComboBox<arc.gui.jfx.widget.combo.ComboBoxEntry<?>> status = Fx.call(() -> all(vs.get(0), DynamicComboBox.class).get(0));
		Fx.call(() -> {
			// Arming and disarming makes the combo fill its popup, which lists each status with
			// its count: active (2), done (1).
			status.arm();
			status.disarm();
			return null;
		});
		Parent list = Fx.call(() -> (Parent) ((ComboBoxListViewSkin<?>) status.getSkin()).getPopupContent());
		Fx.await(() -> Fx.text(list).contains("done (1)"));
		String shown = Fx.call(() -> Fx.text(list));
		assertTrue(shown.contains("active (2)") && shown.contains("done (1)"), shown);
		Fx.call(() -> {
			// Picks the first entry and arms again. The expected notes and plan are the two
			// "active" projects.
			status.getSelectionModel().select(0);
			status.arm();
			return null;
		});
		assertEquals(List.of("notes.txt", "plan.txt"), names(p));

		// Budget at least 6000 keeps notes (12000) and drops plan (5000).
		type(Fx.call(() -> all(vs.get(1), TextField.class).get(0)), "6000");
		assertEquals(List.of("notes.txt"), names(p));
		// In TEMPLATES the query is only the namespace test, so the one saved-search asset is
		// listed.
		select(p, TEMPLATES);
		Fx.await(() -> p.query().equals("namespace = '" + TEMPLATES + "'"));
		assertEquals(List.of("search.xml"), names(p));
		select(p, TOP);
		// Returning to TOP builds new FieldViews, and the budget condition comes back into the
		// query. The list is again just notes.
		Fx.await(() -> p.query().contains("budget") && all(p, FieldView.class).stream().anyMatch(v -> !vs.contains(v)));
		assertEquals(List.of("notes.txt"), names(p));
		// clear also checks that all three assets are listed again.
		clear(p);

		List<FieldView> ws = Fx.call(() -> all(p, FieldView.class));
		// Title starting "Alpha" gives notes and plan. Adding "started in the last 30" drops plan,
		// which started 40 days ago.
		type(Fx.call(() -> all(ws.get(2), TextField.class).get(0)), "Alpha");
		assertEquals(List.of("notes.txt", "plan.txt"), names(p));
		type(Fx.call(() -> all(ws.get(3), TextField.class).get(0)), "30");
		assertEquals(List.of("notes.txt"), names(p));
		clear(p);
	}

	/** "Clear" empties every field of the search: the whole collection is listed again. */
	static void clear(SearchPanel p) throws Throwable {
		// The Clear button is found by its text and fired on the FX thread.
		Button b = Fx.call(() -> all(p, Button.class).stream().filter(x -> "Clear".equals(x.getText())).findFirst().get());
		Fx.call(() -> {
			b.fire();
			return null;
		});
		assertEquals(List.of("notes.txt", "o-brien.txt", "plan.txt"), names(p));
		assertFalse(Fx.call(p::hasNonNamespaceFilter));
	}
}
