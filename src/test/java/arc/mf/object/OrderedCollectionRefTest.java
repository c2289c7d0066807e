/*
 * Checks how OrderedCollectionRef caches loaded pages and their totals, through Items. Items'
 * resolveServiceArgs records the requested range as "start/size/count" and then throws, so any
 * trip to the server shows up as an IllegalStateException and a value in asked. Tests feed pages
 * in with loaded, using replies built by reply, and read ranges back with resolve.
 */
package arc.mf.object;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class OrderedCollectionRefTest {

    /** A collection of "item" elements; asking the server records the range and fails. */
    static class Items extends OrderedCollectionRef<String> {

        /**
         * The value that supportsPaging returns.
         */
        boolean paging;
        /**
         * Stays null until a resolve has to go to the server.
         */
        String asked;

        Items(boolean paging) {
            this.paging = paging;
        }

        public boolean supportsPaging() {
            return paging;
        }

        protected String referentTypeName() {
            return "item";
        }

        protected String resolveServiceName() {
            return "item.list";
        }

        protected void resolveServiceArgs(XmlStringWriter w, long start, int size, boolean count) {
            // Recorded before throwing, so the test can read the range after catching the
            // exception.
            asked = start + "/" + size + "/" + count;
            throw new IllegalStateException("server call");
        }

        protected String[] objectElementNames() {
            return new String[] { "item" };
        }

        protected String instantiate(XmlDoc.Element xe) {
            return xe.value();
        }
    }

    /**
     * Builds a result of item elements from i<from> onward plus extra; reply(100, 3, "") gives
     * i100, i101 and i102.
     */
    static XmlDoc.Element reply(int from, int n, String extra) throws Throwable {
        StringBuilder sb = new StringBuilder("<result>");
        for (int i = from; i < from + n; i++) {
            sb.append("<item>i").append(i).append("</item>");
        }
        return new XmlDoc().parse(sb.append(extra).append("</result>").toString());
    }

    static List<String> resolve(Items c, long start, long end) throws Throwable {
        List<List<String>> r = new ArrayList<>();
        // Only the first list delivered to the callback is returned.
        c.resolve(start, end, r::add);
        return r.get(0);
    }

    @Test
    void pagedTotalComesFromCursorAndCachedPageServesSubRanges() throws Throwable {
        Items c = new Items(true);
        c.setCountMembers(true);
        // Loads the page 100 to 199; the cursor's total of 250 becomes the member count.
        c.loaded(100, 100, false, reply(100, 100, "<cursor><total>250</total></cursor>"), o -> {
        });
        assertEquals(250, c.totalNumberOfMembers());
        // 120 to 123 lies inside the cached page, so it is served without asking, and asked stays
        // null.
        assertEquals(List.of("i120", "i121", "i122"), resolve(c, 120, 123));
        assertNull(c.asked);
        // A range outside the cached page goes to the server, with a 0-based start and its size.
        assertThrows(IllegalStateException.class, () -> resolve(c, 200, 300));
        // start 200, size 100, and true because member counting is on.
        assertEquals("200/100/true", c.asked);
    }

    @Test
    void shortPageWithoutTotalEndsTheCollection() throws Throwable {
        Items c = new Items(true);
        // 50 items at 200 with no total: 200 + 50 gives 250.
        c.loaded(200, 100, false, reply(200, 50, ""), o -> {
        });
        assertEquals(250, c.totalNumberOfMembers());
        c.loaded(0, 100, false, reply(0, 100, ""), o -> {
        });
        // A full page of 100 with no total leaves the size unknown, so -1.
        assertEquals(-1, c.totalNumberOfMembers());
    }

    @Test
    void wholeCollectionIsHandedBackWholeUntilReset() throws Throwable {
        Items c = new Items(false);
        // Without paging the whole collection is loaded: 7 items, and the cursor's 99 does not
        // count.
        c.loaded(0, 100, true, reply(0, 7, "<cursor><total>99</total></cursor>"), o -> {
        });
        assertEquals(7, c.totalNumberOfMembers());
        // Any range gets back the whole collection of 7.
        assertEquals(7, resolve(c, 2, 4).size());
        c.reset();
        assertEquals(-1, c.totalNumberOfMembers());
        assertThrows(IllegalStateException.class, () -> resolve(c, 0, 10));
        // After reset the server is asked again: start 0, size 10 (end minus start), no count.
        assertEquals("0/10/false", c.asked);
    }
}
