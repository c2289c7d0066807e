/*
 * Holds how many times a namespace is used, as read from a reply; a missing count reads as 0, so
 * inUse is then false.
 */
package arc.mf.model.asset.document;

import arc.xml.XmlDoc;

public class NamespaceUsageStatistics {

    private int _count;

    public NamespaceUsageStatistics(XmlDoc.Element xe) throws Throwable {

        _count = xe.intValue("count", 0);

    }

    public boolean inUse() {

        if (_count > 0) {

            return true;
        }
        return false;
    }

    public int usageCount() {

        return _count;
    }

}
