/*
 * Wraps one behaviour element, reading its nsid and path attributes and its text once at
 * construction; the getters return those values, and matchesPrefix compares the text with a
 * prefix.
 */
package arc.mf.model.asset.namespace.behaviour;

import arc.xml.XmlDoc;

public class NamespaceBehaviour {

    /*
     * <behaviour nsid="{nsid}" path="{ns_path}">{NS_BEHAVIOUR}</behaviour>
     */

    private long _nsid;
    private String _behaviour;
    private String _path;

    public NamespaceBehaviour(XmlDoc.Element x) throws Throwable {
        // A missing nsid attribute gives -1.
        _nsid = x.longValue("@nsid", -1L);
        _path = x.value("@path");
        _behaviour = x.value();
    }

    public long nsid() {
        return _nsid;
    }

    public String behaviour() {
        return _behaviour;
    }

    public String path() {
        return _path;
    }

    /**
     * Two nulls match; a null on only one side fails; otherwise prefix "ab" matches "abc" but not
     * "xab".
     */
    public boolean matchesPrefix(String prefix) {
        if (prefix == null && _behaviour == null) {
            return true;
        }
        if (_behaviour == null || prefix == null) {
            return false;
        }
        return _behaviour.startsWith(prefix);
    }

}
