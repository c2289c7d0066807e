/*
 * Reads the "geoshape" children of a holes element into shapes through GeoShapeFactory, and
 * returns null when the element or its children are absent.
 */
package arc.mf.model.geo;

import arc.xml.XmlDoc;

import java.util.ArrayList;
import java.util.List;

public class GeoHoles
{
    public static List<GeoShape> holes(XmlDoc.Element he) throws Throwable
    {
        if (he==null) return null;
        List<XmlDoc.Element> ges = he.elements("geoshape");
        if (ges==null) return null;
        List<GeoShape> holes = new ArrayList<GeoShape>(ges.size());
        
        for (XmlDoc.Element ge : ges) {
            holes.add(GeoShapeFactory.create(ge.value("@type"), ge));
        }
        
        return holes;
    }
}
