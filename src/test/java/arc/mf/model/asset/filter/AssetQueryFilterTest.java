/*
 * Checks the where clause that AssetQueryFilter builds from its container, deep-search flag, text,
 * MIME type, base query and parent filter, and the clause AssetSetOrFilter builds from selected
 * ids.
 */
package arc.mf.model.asset.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import arc.mf.model.asset.namespace.NamespaceRef;

import org.junit.jupiter.api.Test;

class AssetQueryFilterTest {

    @Test
    void collectionTextMimeAndBaseWhereAreJoinedInOrder() throws Throwable {
        AssetQueryFilter f = new AssetQueryFilter("size>0");
        f.setContainer(new NamespaceRef("/a'b"));
        f.setDeepSearch(false);
        f.setText("x");
        f.setMimeType("image/png");
        // where(true) includes the text condition and where(false) leaves it out; the quote in the
        // path is escaped.
        assertEquals("namespace='/a\\'b' and text contains 'x' and type='image/png' and size>0", f.where(true));
        assertEquals("namespace='/a\\'b' and type='image/png' and size>0", f.where(false));

        // Include child collections; some text fields off.
        f.setDeepSearch(true);
        // With meta and content toggled, the text clause covers name, ntext, atext and dtext, and
        // deep search turns namespace= into namespace>=.
        f.toggleSearchMeta();
        f.toggleSearchContent();
        f.setMimeType(null);
        assertEquals("namespace>='/a\\'b' and (name = ignore-case('x') or ntext contains 'x' or atext contains 'x'"
                + " or dtext contains 'x') and size>0", f.where(true));

        AssetQueryFilter child = new AssetQueryFilter();
        child.setParentFilter(new AssetQueryFilter("a=1 or b=2"));
        child.setContainer(new NamespaceRef("/"));
        child.setDeepSearch(false);
        // The parent filter's clause comes first in parentheses, then this filter's clause.
        assertEquals("(a=1 or b=2) and (namespace='/')", child.where(true));
    }

    @Test
    void selectedIdsReplaceTheWrappedFilter() throws Throwable {
        AssetQueryFilter f = new AssetQueryFilter();
        f.setContainer(new NamespaceRef("/p"));
        AssetSetOrFilter of = new AssetSetOrFilter(f);
        of.add(12);
        of.add(5);
        // The ids come out in ascending order, not in the order they were added.
        assertEquals("id=5 or id=12", of.where(true));
        of.removeAll();
        // With no ids left, the wrapped filter's clause is used; its deep search default gives
        // namespace>=.
        assertEquals("namespace>='/p'", of.where(true));
    }
}
