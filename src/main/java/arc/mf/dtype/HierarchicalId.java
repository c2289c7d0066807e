/*
 * Dotted numeric identifier such as 1.2.3, held as an array of long components from root to leaf.
 * Ids are built from a parent plus a leaf, from an array, or by parsing text. They are ordered
 * depth-first: a parent sorts before its descendants, which sort before its next sibling. parent,
 * withoutPrefix and max create new ids, while setLeaf and prepend change this one in place.
 */
package arc.mf.dtype;

import arc.strings.StringTokenizer;

public class HierarchicalId implements Comparable {

    public static class ExNotHierarchicalId extends Throwable {
        public ExNotHierarchicalId(String id) {
            super("Expected hierarchical identifier of the form: N.N.N - found: " + id);
        }
    }

    public static final char DOT = '.';

    /**
     * leaf, setLeaf and hashCode index into this array without a length check, so an empty array
     * makes them throw.
     */
    private long[] _ids;

    public HierarchicalId(long id) {
        _ids = new long[1];
        _ids[0] = id;
    }

    /**
     * A null parent gives a root id. Otherwise the parent's components are copied into a new
     * array, so later changes to pid do not affect this id.
     */
    public HierarchicalId(HierarchicalId pid, long id) {
        if (pid == null) {
            _ids = new long[1];
            _ids[0] = id;
        } else {
            long[] pids = pid.toArray();
            _ids = new long[pids.length + 1];
            for (int i = 0; i < pids.length; i++) {
                _ids[i] = pids[i];
            }
            _ids[_ids.length - 1] = id;
        }
    }

    /**
     * The array is kept, not copied, so later writes by the caller to ids show up in this id.
     */
    public HierarchicalId(long[] ids) {
        _ids = ids;
    }

    /**
     * Returns the backing array itself; writing to it changes this id.
     */
    public long[] toArray() {
        return _ids;
    }

    public long get(int idx) {
        return _ids[idx];
    }

    public long leaf() {
        return _ids[depth() - 1];
    }

    public void setLeaf(long id) {
        _ids[depth() - 1] = id;
    }

    public HierarchicalId max() {
        long[] ids = this.toArray();
        long[] mids = new long[ids.length + 1];
        for (int i = 0; i < ids.length; i++) {
            mids[i] = ids[i];
        }
        mids[mids.length - 1] = Long.MAX_VALUE;
        return new HierarchicalId(mids);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        HierarchicalId oid = (HierarchicalId) o;
        if (this.depth() != oid.depth()) {
            return false;
        }
        long[] aa = this.toArray();
        long[] ab = oid.toArray();
        for (int i = 0; i < aa.length; i++) {
            if (aa[i] != ab[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Components are compared left to right, and if one id is a prefix of the other, the shorter
     * sorts first. For example, 1.2 < 1.2.3 (depth difference -1), and 1.3 > 1.2.5 at the second
     * component.
     */
    @Override
    public int compareTo(Object o) {
        HierarchicalId oid = (HierarchicalId) o;
        int size = depth() < oid.depth() ? depth() : oid.depth();
        long[] aa = this.toArray();
        long[] ab = oid.toArray();
        for (int i = 0; i < size; i++) {
            if (aa[i] != ab[i]) {
                if (aa[i] < ab[i]) {
                    return -1;
                } else {
                    return 1;
                }
            }
        }
        return depth() - oid.depth();
    }

    public int depth() {
        return _ids.length;
    }

    /**
     * Strict descendant test: 1.2.3 is a descendant of 1.2, but 1.2 is not a descendant of itself.
     */
    public boolean isDescendantOf(HierarchicalId cid) {
        if (this.depth() <= cid.depth()) {
            return false;
        }
        long[] aa = this.toArray();
        long[] ba = cid.toArray();
        for (int i = 0; i < ba.length; i++) {
            if (aa[i] != ba[i]) {
                return false;
            }
        }
        return true;
    }

    public HierarchicalId parent() {
        if (_ids.length == 1) {
            return null;
        }
        long[] ids = new long[_ids.length - 1];
        for (int i = 0; i < (_ids.length - 1); i++) {
            ids[i] = _ids[i];
        }
        return new HierarchicalId(ids);
    }

    /**
     * Drops the first length components, so withoutPrefix(1) on 1.2.3 gives 2.3. A length equal to
     * the depth gives null, and a length of 0 gives a new id that shares this id's array.
     */
    public HierarchicalId withoutPrefix(int length) {
        if (length == 0) {
            return new HierarchicalId(this.toArray());
        }
        long[] pids = this.toArray();
        if (pids.length == length) {
            return null;
        }
        long[] ids = new long[pids.length - length];
        int j = length;
        for (int i = 0; i < ids.length; i++) {
            ids[i] = pids[j++];
        }
        return new HierarchicalId(ids);
    }

    /**
     * Mutates this id: prepending 1.2 to 3.4 makes it 1.2.3.4.
     */
    public void prepend(HierarchicalId id) {
        long[] pids = id.toArray();
        long[] ids = new long[pids.length + this._ids.length];
        int i = 0;
        for (int j = 0; j < pids.length; j++) {
            ids[i++] = pids[j];
        }
        for (int j = 0; j < this._ids.length; j++) {
            ids[i++] = this._ids[j];
        }
        _ids = ids;
    }

    @Override
    public int hashCode() {
        // Uses only the first component, so equal ids always share a hash and all ids under one
        // root share the same hash.
        return (int) (_ids[0] % Integer.MAX_VALUE);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < _ids.length; i++) {
            if (i > 0) {
                sb.append(DOT);
            }
            sb.append(_ids[i]);
        }
        return sb.toString();
    }

    /**
     * Tokens must alternate number, dot, number. A dot not preceded by a number fails at once, and
     * the string is valid only if it ends on a number.
     */
    public static boolean isValid(String id) {
        boolean wantDot = false;
        String dot = String.valueOf(DOT);
        StringTokenizer t = new StringTokenizer(id, dot, true);
        while (t.hasMoreTokens()) {
            String idp = t.nextToken();
            if (idp.equals(dot)) {
                if (!wantDot) {
                    return false;
                }
                wantDot = false;
            } else {
                if (!isNumber(idp)) {
                    return false;
                }
                wantDot = true;
            }
        }
        return wantDot;
    }

    private static boolean isNumber(String id) {
        // An empty string counts as a number here.
        for (int i = 0; i < id.length(); i++) {
            if (!Character.isDigit(id.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static HierarchicalId parse(String id) throws Throwable {
        if (id == null) {
            return null;
        }
        // parseNe yields null for malformed text, which parse turns into ExNotHierarchicalId; a
        // null input returns null from both.
        HierarchicalId cid = parseNe(id);
        if (cid == null) {
            throw new ExNotHierarchicalId(id);
        }
        return cid;
    }

    public static HierarchicalId parseNe(String id) {
        if (id == null) {
            return null;
        }
        return parseId(id);
    }

    /**
     * Splits at the last dot and recurses on the left part, so "1.2.3" builds 1, then 1.2, then
     * 1.2.3. Any part that Long.parseLong rejects, including the empty part left by a trailing
     * dot, makes the whole parse return null.
     */
    private static HierarchicalId parseId(String id) {
        HierarchicalId pid = null;
        int idx = id.lastIndexOf(DOT);

        if (idx != -1) {
            pid = parseId(id.substring(0, idx));
            if (pid == null) {
                return null;
            }
            id = id.substring(idx + 1);
        }
        try {
            long iid = Long.parseLong(id);
            return new HierarchicalId(pid, iid);
        } catch (Throwable t) {
            return null;
        }
    }
}
