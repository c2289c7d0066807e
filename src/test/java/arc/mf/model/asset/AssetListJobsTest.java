/*
 * Fills /test-list with 105 assets, a1000 to a1104, and /test-list/sub with one asset, deep. It
 * then resolves pages of an AssetSetRef built from a query filter, as the list view does, and
 * checks the names and the counted total. The second test takes its query from a SearchPanel with
 * the child collections box ticked, so the sub collection's asset is counted as well.
 */
package arc.mf.model.asset;

import static org.junit.jupiter.api.Assertions.assertEquals;

import arc.gui.jfx.query.SearchPanel;
import arc.mf.desktop.Fx;
import arc.mf.desktop.server.SignedIn;
import arc.mf.model.asset.filter.AssetQueryFilter;
import arc.mf.model.asset.namespace.Namespace;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.namespace.NamespaceTreeNode;
import arc.mf.model.asset.namespace.NamespaceTreeRef;
import arc.mf.widgets.asset.query.AssetSummaryRef;
import arc.mf.widgets.asset.query.AssetSummaryRefFactory;
import arc.mf.widgets.asset.query.AssetSummarySpecification;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javafx.scene.control.CheckBox;

/**
 * The asset list of a collection, its pages of 100 with the total, "Include child
 * collections": the set and query the list view resolves (AssetSummaryView).
 */
class AssetListJobsTest {

	static final String TOP = "/test-list";

	@BeforeAll
	static void seed() throws Throwable {
		SignedIn.server();
		// The parent is created before the child.
		for (String p : new String[] { TOP, TOP + "/sub" }) {
			CompletableFuture<Object> done = new CompletableFuture<>();
			new Namespace(p, null).create(done::complete);
			done.get(20, TimeUnit.SECONDS);
		}
		// 105 assets are one full page of 100 plus 5; counting from 1000 gives every name four
		// digits.
		for (int i = 0; i < 105; i++) {
			SignedIn.await(AssetServices.ASSET_CREATE.call("<namespace>" + TOP + "</namespace><name>a" + (1000 + i) + "</name>"));
		}
		SignedIn.await(AssetServices.ASSET_CREATE.call("<namespace>" + TOP + "/sub</namespace><name>deep</name>"));
	}

	/** One page as the list asks for it: names, then the total the pager shows. */
	static List<Object> page(String where, long start) throws Throwable {
		AssetSummarySpecification spec = new AssetSummarySpecification();
		spec.declare("name", "name");
		AssetQueryFilter f = new AssetQueryFilter();
		f.setQuery(where);
		AssetSetRef<AssetSummaryRef> set = new AssetSetRef<>(f, new AssetSummaryRefFactory(spec));
		// Asks for a member count, so totalNumberOfMembers has a value once resolve has run.
		set.setCountMembers(true);
		CompletableFuture<List<AssetSummaryRef>> got = new CompletableFuture<>();
		// start to start + 100 is one page of the list.
		set.resolve(start, start + 100, got::complete);
		List<Object> r = got.get(20, TimeUnit.SECONDS).stream().map(a -> a.rawValueOf("name"))
				.collect(Collectors.toList());
		// The total goes last, so a full page yields 101 entries, the total at index 100.
		r.add(set.totalNumberOfMembers());
		return r;
	}

	@Test
	void aCollectionsAssetsComeInPagesOfAHundredWithTheTotal() throws Throwable {
		List<Object> first = page("namespace = '" + TOP + "'", 0);
		assertEquals(101, first.size());
		assertEquals(105L, first.get(100));
		// The second page holds the last five assets; the query without spaces round = selects the
		// same set.
		assertEquals(List.of("a1100", "a1101", "a1102", "a1103", "a1104", 105L), page("namespace='" + TOP + "'", 100));
	}

	@Test
	void childCollectionsAreIncludedWhenTheSearchPanelsBoxIsTicked() throws Throwable {
		// The collection's id is needed to build the tree node the panel is given.
		long id = SignedIn.await(new NamespaceRef(TOP).resolveInFuture()).id();
		String query = Fx.call(() -> {
			SearchPanel p = new SearchPanel();
			p.setNamespace(List.of(new NamespaceTreeNode(new NamespaceTreeRef(new NamespaceRef(TOP, id)), false, null)));
			((CheckBox) p.lookup(".check-box")).fire();
			return p.query();
		});
		// 106 is the 105 direct assets plus deep, which comes after the a names on the second
		// page.
		assertEquals(List.of("a1100", "a1101", "a1102", "a1103", "a1104", "deep", 106L), page(query, 100));
	}
}
