package arc.mf.xml.defn;

import arc.mf.client.xml.XmlNodePath;

/**
 * Receives the definition of an XML node, or null if there is none.
 */
public abstract class XmlDefnHandler {

    public abstract void resolved(XmlNodePath p, Node n);

}
