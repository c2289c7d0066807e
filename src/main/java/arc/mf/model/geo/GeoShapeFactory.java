/*
 * Builds GeoShape instances from server XML by picking a concrete class from a type string, then
 * attaching any hole shapes. Holes are read recursively through the same create method, so a hole
 * can have holes of its own. A separate helper turns the point children of an element into an
 * array of GeoPoint.
 */
package arc.mf.model.geo;

import arc.xml.XmlDoc;

import java.util.ArrayList;
import java.util.List;

public class GeoShapeFactory {

    /**
     * Holes are only read when the built shape implements GeoCanHaveHoles; for other shapes any
     * holes element is ignored. Each hole is a geoshape child of holes whose type comes from its
     * own type attribute.
     */
    public static GeoShape create(String type, XmlDoc.Element se) throws Throwable {
        GeoShape gs = createShape(type, se);

        if (gs instanceof GeoCanHaveHoles) {
            XmlDoc.Element he = se.element("holes");
            if (he != null) {
                List<XmlDoc.Element> ges = he.elements("geoshape");
                if (ges != null) {
                    List<GeoShape> holes = new ArrayList<GeoShape>(ges.size());
                    for (XmlDoc.Element ge : ges) {
                        holes.add(create(ge.value("@type"), ge));
                    }
                    ((GeoCanHaveHoles)gs).setHoles(holes);
                }
            }
        }

        return gs;
    }

    /**
     * Type names are compared exactly and by case, so "Polygon" is rejected here even though
     * Type.typeFor would accept it; type must be non-null. A point is built from the point child
     * element, while every other kind receives the whole shape element.
     */
    private static GeoShape createShape(String type, XmlDoc.Element se)
            throws Throwable {
        if (type.equals("point")) {
            return new GeoPoint(se.element("point"));
        }
        if (type.equals("rectangle")) {
            return new GeoRectangle(se);
        }
        if (type.equals("polygon")) {
            return new GeoPolygon(se);
        }
        if (type.equals("polyline")) {
            return new GeoPolyline(se);
        }
        if (type.equals("compound")) {
            return new GeoCompound(se);
        }
        throw new Exception("Unmappable shape type: " + type);
    }

    /**
     * Returns null rather than an empty array when se has no point children; otherwise the array
     * keeps the element order.
     */
    public static GeoPoint[] points(XmlDoc.Element se) throws Throwable {
        List<XmlDoc.Element> pes = se.elements("point");
        if (pes == null) {
            return null;
        }
        GeoPoint[] points = new GeoPoint[pes.size()];
        for (int i = 0; i < points.length; i++) {
            XmlDoc.Element pe = pes.get(i);
            points[i] = new GeoPoint(pe);
        }
        return points;
    }

}
