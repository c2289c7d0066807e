/*
 * Holds a rectangle as two points: point 0 is the south-west corner and point 1 the north-east
 * corner, and elevations can make it a cuboid. The edge accessors read and set those corner
 * coordinates in place. A west greater than east means the box crosses the ±180 meridian, which
 * width, centre and the static range test intersects take into account. Overlap with another shape
 * reduces to intersectsRectangle against that shape's bounding box, which checks on each axis
 * whether an endpoint of one range lies in the other. Static helpers build bounds from XML and
 * take unions of boxes, and holes are kept alongside without entering these tests.
 */
package arc.mf.model.geo;

import arc.xml.XmlDoc;

import java.util.ArrayList;
import java.util.List;

public class GeoRectangle extends GeoPolyline implements GeoCanHaveHoles
{
    private List<arc.mf.model.geo.GeoShape> _holes = null;

    /**
     * Parameters come in the order east, west, north, south. The corners become (south, west) and
     * (north, east), with no elevation.
     */
    public GeoRectangle(double east, double west, double north, double south)
    {
        this(new GeoPoint[] { new GeoPoint(south, west),
                new GeoPoint(north, east) });
    }

    public GeoRectangle(GeoPoint[] points)
    {
        super(null, points);
    }

    public GeoRectangle(XmlDoc.Element re) throws Throwable
    {
        // bounds returns null when there is no bounds element; the corners themselves always come
        // from the element's points.
        super(bounds(re.element("bounds")), GeoShapeFactory.points(re));
        _holes = GeoHoles.holes(re.element("holes"));
    }

    /**
     * E.g. west 10, east 20, north 5, south -5 gives corners (-5,10) and (5,20). The result is
     * null when the element is absent.
     */
    public static GeoRectangle bounds(XmlDoc.Element be) throws Throwable
    {
        if (be==null) return null;
        
        double west = be.doubleValue("west");
        double east = be.doubleValue("east");
        double north = be.doubleValue("north");
        double south = be.doubleValue("south");
        return new GeoRectangle(new GeoPoint[] {new GeoPoint(south, west), new GeoPoint(north, east)});
    }

    /**
     * Orders each coordinate independently so point 0 holds the lower values; e.g. (5,10) and
     * (1,20) become (1,10) and (5,20). An array that is already ordered is returned as is. A null
     * array returns null, and any count other than two throws IllegalArgumentException.
     */
    private static GeoPoint[] convertToLowerLeftAndUpperRight(GeoPoint[] points)
    {
        if (points == null) {
            return null;
        }
        if (points.length != 2) {
            throw new IllegalArgumentException("Geo rectangles must have two "
                    + "points - lower left and lower right corners with lower "
                    + "elevation first and upper elevation second for "
                    + "rectangular cuboids.");
        }
        if (points[0].latitude() <= points[1].latitude()
                && points[0].longitude() <= points[1].longitude()
                && points[0].elevation() <= points[1].elevation()) {
            return points;
        }

        // Correct latitude
        double lat1;
        double lat2;
        if (points[0].latitude() <= points[1].latitude()) {
            lat1 = points[0].latitude();
            lat2 = points[1].latitude();
        } else {
            lat1 = points[1].latitude();
            lat2 = points[0].latitude();
        }

        // Correct longitude
        double lon1;
        double lon2;
        if (points[0].longitude() <= points[1].longitude()) {
            lon1 = points[0].longitude();
            lon2 = points[1].longitude();
        } else {
            lon1 = points[1].longitude();
            lon2 = points[0].longitude();
        }

        // Correct elevation
        double ele1;
        double ele2;
        if (points[0].elevation() < points[1].elevation()) {
            ele1 = points[0].elevation();
            ele2 = points[1].elevation();
        } else {
            ele1 = points[1].elevation();
            ele2 = points[0].elevation();
        }

        // Make up points
        points = new GeoPoint[] { new GeoPoint(lat1, lon1, ele1),
                new GeoPoint(lat2, lon2, ele2) };

        return points;
    }

    @Override
    public Type shapeType()
    {
        return Type.RECTANGLE;
    }

    @Override
    public GeoRectangle boundingBox()
    {
        // When it has corners, the rectangle is its own bounding box.
        if (points() == null)
            return super.boundingBox();
        return this;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof GeoRectangle) {
            GeoRectangle r = (GeoRectangle) o;
            return equals(r);
        }
        return false;
    }

    /**
     * Corners compare with GeoPoint.equals, so elevations must match too; holes are not compared.
     */
    public boolean equals(GeoRectangle r)
    {
        if (!point(0).equals(r.point(0)))
            return false;
        if (!point(1).equals(r.point(1)))
            return false;
        return true;
    }

    @Override
    public boolean intersects(double lat, double lon)
    {
        // Edges count as inside, and elevation is ignored.
        if (lat > north())
            return false;
        if (lat < south())
            return false;
        if (lon < west())
            return false;
        if (lon > east())
            return false;

        return true;
    }

    @Override
    public List<arc.mf.model.geo.GeoShape> holes()
    {
        return _holes;
    }

    @Override
    public void addHole(arc.mf.model.geo.GeoShape hole)
    {
        if (_holes == null) {
            _holes = new ArrayList<arc.mf.model.geo.GeoShape>();
        }
        _holes.add(hole);
    }

    @Override
    public void setHoles(List<arc.mf.model.geo.GeoShape> holes)
    {
        _holes = holes;
    }

    public boolean insersects(GeoShape shape)
    {
        // Always inclusive, so shapes whose boxes only touch along an edge intersect.
        return intersectsRectangle(shape.boundingBox(), true);
    }

    @Override
    public boolean intersects(GeoShape shape)
    {
        return insersects(shape);
    }

    public double north()
    {
        return point(1).latitude();
    }

    public void setNorth(double north)
    {
        point(1).setLatitude(north);
    }

    public double west()
    {
        return point(0).longitude();
    }

    public void setWest(double west)
    {
        point(0).setLongitude(west);
    }

    public double south()
    {
        return point(0).latitude();
    }

    public void setSouth(double south)
    {
        point(0).setLatitude(south);
    }

    public double east()
    {
        return point(1).longitude();
    }

    public void setEast(double east)
    {
        point(1).setLongitude(east);
    }

    /**
     * A wrapped box spans eastward from west across the meridian: west 170, east -170 gives 360 −
     * 170 + (−170) = 20.
     */
    public double width()
    {
        if (hasLongitudeWrapped())
            return 360 - this.west() + this.east();
        return this.east() - this.west();
    }

    public boolean hasElevation()
    {
        return point(0).hasElevation();
    }

    public double bottom()
    {
        return point(0).elevation();
    }

    public double top()
    {
        return point(1).elevation();
    }

    public double height()
    {
        // Latitude does not wrap, so height is plain north minus south.
        return this.north() - this.south();
    }

    public boolean hasLongitudeWrapped()
    {
        if (this.east() < this.west())
            return true;
        return false;
    }

    @Override
    public GeoPoint centre()
    {
        // The longitude is west plus half the width and is not brought back into -180..180: west
        // 175, east -165 gives width 20 and a centre longitude of 185.
        return new GeoPoint(this.south() + this.height() / 2.0, this.west()
                + this.width() / 2.0);
    }

    /**
     * First, no span of this box may be larger than r's, with distance measuring wrapped spans.
     * Then this box's latitude and longitude edges must lie within r's. For elevation, the second
     * stage only requires the two ranges to overlap.
     */
    public boolean insideRectangle(GeoRectangle r)
    {
        GeoPoint p0 = point(0);
        GeoPoint p1 = point(1);
        GeoPoint rp0 = r.point(0);
        GeoPoint rp1 = r.point(1);

        // Latitude span
        if (distance(p1.latitude(), p0.latitude(), 180) > distance(
                rp1.latitude(), rp0.latitude(), 180)) {
            return false;
        }
        // Longitude span
        if (distance(p1.longitude(), p0.longitude(), 360) > distance(
                rp1.longitude(), rp0.longitude(), 360)) {
            return false;
        }
        // Elevation span
        if (Math.abs(p1.elevation() - p0.elevation()) > Math.abs(
                rp1.elevation() - rp0.elevation())) {
            return false;
        }

        if (p0.latitude() < rp0.latitude())
            return false;
        if (p1.latitude() > rp1.latitude())
            return false;
        if (p0.longitude() < rp0.longitude())
            return false;
        if (p1.longitude() > rp1.longitude())
            return false;
        if (p0.elevation() > rp1.elevation())
            return false;
        if (p1.elevation() < rp0.elevation())
            return false;

        return true;
    }

    /**
     * Gives the span from b forward to a on a circle of size maxDistance: a=10, b=350, max 360
     * gives 360 − 340 = 20; when a ≥ b it is a − b.
     */
    public static double distance(double a, double b, double maxDistance)
    {
        if (a == b) {
            return 0;
        } else if (a < b) {
            return maxDistance - (b - a);
        }
        return a - b;
    }

    @Override
    public GeoShape shapeWithMargin(long marginInMetres)
    {
        return this;
    }

    public GeoRectangle expandBy(GeoPointResolution pr, double factor)
    {
        // A null resolution returns this rectangle itself, not a copy.
        if (pr == null)
            return this;

        // Degrees
        double lat = pr.latitude() * factor;
        double lon = pr.longitude() * factor;

        // Make rectangle
        return new GeoRectangle(this.east() + lon, this.west() - lon,
                this.north() + lat, this.south() - lat);
    }

    public static GeoRectangle boundingBox(List<GeoShape> shapes)
    {
        // Returns null for a null or empty list; otherwise folds the shapes pairwise, starting
        // from null.
        if (shapes == null || shapes.isEmpty()) {
            return null;
        }
        GeoRectangle r = null;
        for (GeoShape gs : shapes) {
            r = boundingBox(r, gs);
        }
        return r;
    }

    public static GeoRectangle boundingBox(GeoShape a, GeoShape b)
    {
        // A null first argument lets the first shape's box seed the union.
        if (a == null) {
            if (b == null) {
                return null;
            }
            return b.boundingBox();
        }

        GeoRectangle ra = a.boundingBox();
        GeoRectangle rb = b.boundingBox();

        // Expand
        double east = ra.east() > rb.east() ? ra.east() : rb.east();
        double west = ra.west() < rb.west() ? ra.west() : rb.west();
        double north = ra.north() > rb.north() ? ra.north() : rb.north();
        double south = ra.south() < rb.south() ? ra.south() : rb.south();
        return new GeoRectangle(east, west, north, south);
    }

    /**
     * @param r
     *            Target rectangle
     * @param inclusive
     *            Treat edges as included
     */
    public boolean intersectsRectangle(GeoRectangle r, boolean inclusive)
    {
        // On each axis the ranges overlap if either endpoint of one lies in the other, tested both
        // ways; e.g. latitudes 0..10 and 5..20 overlap because 5 lies in 0..10.
        GeoPoint p0 = point(0);
        GeoPoint p1 = point(1);
        GeoPoint rp0 = r.point(0);
        GeoPoint rp1 = r.point(1);

        // latitude

        if (!intersects(p0.latitude(), p1.latitude(),
                -90, 90, rp0.latitude(), inclusive)
                && !intersects(p0.latitude(), p1.latitude(),
                        -90, 90, rp1.latitude(),
                        inclusive)
                && !intersects(rp0.latitude(), rp1.latitude(),
                        -90, 90, p0.latitude(), inclusive)
                && !intersects(rp0.latitude(), rp1.latitude(),
                        -90, 90, p1.latitude(), inclusive)) {

            return false;
        }

        // longitude

        if (!intersects(p0.longitude(), p1.longitude(),
                -180, 180, rp0.longitude(), inclusive)
                && !intersects(p0.longitude(), p1.longitude(),
                        -180, 180, rp1.longitude(),
                        inclusive)
                && !intersects(rp0.longitude(), rp1.longitude(),
                        -180, 180, p0.longitude(), inclusive)
                && !intersects(rp0.longitude(), rp1.longitude(),
                        -180, 180, p1.longitude(), inclusive)) {

            return false;
        }

        // elevation

        if (!rp0.hasElevation()) {
            return true;
        }
        if (!rp1.hasElevation()) {
            return true;
        }
        if (!p0.hasElevation()) {
            return true;
        }
        if (!p1.hasElevation()) {
            return true;
        }

        // Checking only the lower ends is enough for ordered ranges: they overlap exactly when r's
        // bottom lies in this range or this bottom lies in r's.
        if (!intersects(p0.elevation(), p1.elevation(),
                Integer.MIN_VALUE, Integer.MAX_VALUE, rp0.elevation(),
                inclusive)
                && !intersects(rp0.elevation(), rp1.elevation(),
                        Integer.MIN_VALUE, Integer.MAX_VALUE,
                        p0.elevation(), inclusive)) {
            return false;
        }

        return true;
    }

    /**
     * Tests whether p lies between a and b on an axis bounded by min and max. When a equals b,
     * only p equal to a matches, whatever inclusive says. When a < b it is a plain range. When a >
     * b the range wraps over a..max and min..b; e.g. a=170, b=-170 on -180..180 contains 175 and
     * -175 but not 0. inclusive decides whether a and b themselves count; min and max always
     * count.
     */
    public static boolean intersects(double a, double b, double min, double max,
            double p, boolean inclusive)
    {

        if (a == b) {
            if (a == p) {
                return true;
            }
            return false;
        }

        if (a < b) {

            // East = east1, West = west1
            if (inclusive) {
                if (p < a)
                    return false;
                if (p > b)
                    return false;
            } else {
                if (p <= a)
                    return false;
                if (p >= b)
                    return false;
            }
            return true;
        }

        //
        // West = east2, east = west2
        //

        if (inclusive) {
            if (p >= a && p <= max)
                return true;
            if (p <= b && p >= min)
                return true;
        } else {
            if (p > a && p <= max)
                return true;
            if (p < b && p >= min)
                return true;
        }
        return false;
    }

    /**
     * 
     * @todo Update for elevation
     * 
     * @param r
     */
    public GeoRectangle clippedTo(GeoRectangle r)
    {

        // Keeps the inner edge on each side; e.g. longitudes 0..10 clipped to 5..20 give 5..10.
        // The result has no elevation.
        double east = Math.min(this.east(), r.east());
        double west = Math.max(this.west(), r.west());
        double north = Math.min(this.north(), r.north());
        double south = Math.max(this.south(), r.south());

        GeoRectangle cr = new GeoRectangle(east, west, north, south);
        return cr;
    }
    
    @Override
    public String toString()
    {
        // Prints the corners as (south,west) then (north,east).
        return "[(" + south() + "," + west() + "),(" + north() + "," + east() + ")]";
    }
}
