/*
 * Reads a usage count from a reply element once, at construction, and reports that count and
 * whether it is positive.
 */
package arc.mf.model.asset.document;

import arc.xml.XmlDoc;

public class DocumentUsageStatistics {

    private int _count;

    public DocumentUsageStatistics(XmlDoc.Element xe) throws Throwable {

        _count = xe.intValue("count", 0);
    }

    public boolean inUse() {

        // Zero and negative counts both report the document as not in use.
        if (_count > 0) {
            return true;
        }
        return false;
    }

    public int usageCount() {

        return _count;
    }
}
