package arc.mf.xml.defn;

import arc.mf.client.xml.XmlNodePath;

/**
 * Finds the definition of a node of an XML document.
 */
public interface XmlDefnResolver {

    void definition(XmlNodePath p, XmlDefnHandler dh);

}
