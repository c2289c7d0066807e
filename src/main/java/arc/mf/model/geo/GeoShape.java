/*
 * Describes a geographic shape in terms of its kind, its bounding box, its centre, its points, hit
 * tests against a coordinate or another shape, a widened copy and XML output. The nested Type enum
 * maps between the lowercase names the server uses and the constants.
 */
package arc.mf.model.geo;

import arc.xml.XmlWriter;

public interface GeoShape {

    enum Type {
        POINT, POLYLINE, POLYGON, RECTANGLE, COMPOUND;
        /**
         * Matches ignoring case, so "Polygon" and "POLYGON" both give POLYGON; any unknown name
         * gives null.
         */
        public static Type typeFor(String name) {
            for (Type t : Type.values()) {
                if (t.name().equalsIgnoreCase(name)) {
                    return t;
                }
            }
            return null;
        }
        /**
         * Each constant yields its own name in lowercase, the same strings GeoShapeFactory.create
         * dispatches on.
         */
        public String serverValue() {
            switch(this) {
            case POINT:
                return "point";
            case POLYLINE:
                return "polyline";
            case POLYGON:
                return "polygon";
            case RECTANGLE:
                return "rectangle";
            case COMPOUND:
                return "compound";
            default:
                return null;
            }
        }
    }

    enum Operation {
        INSIDE, OUTSIDE, INTERSECTS, COVERS, TYPE_EQUALS, TYPE_NOT_EQUALS;
    }

    Type shapeType();

    GeoRectangle boundingBox();

    GeoPoint centre();

    boolean intersects(double lat, double lon);

    boolean intersects(GeoShape shape);

    GeoShape shapeWithMargin(long meters);

    GeoPoint[] points();

    void save(XmlWriter w) throws Throwable;

}
