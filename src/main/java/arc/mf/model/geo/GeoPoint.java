/*
 * Represents a latitude/longitude point with an optional elevation, where absence is marked by
 * negative infinity. Points serve as the corners of rectangles and the vertices of polylines. A
 * point can be read from XML in either of two forms, and can split decimal degrees into degrees,
 * minutes and seconds. It tests overlap with other shapes by checking its coordinates against
 * their bounding rectangles through GeoRectangle.intersects. Latitude and longitude are mutable,
 * which lets the rectangle setters move corners in place.
 */
package arc.mf.model.geo;

import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class GeoPoint implements GeoShape
{
    /**
     * hasElevation compares against this value. It also sorts below every real elevation when
     * bounds are taken.
     */
    public static final double UNSPECIFIED_ELEVATION =
            Double.NEGATIVE_INFINITY;

    /**
     * Holds the parts produced by degreesMinutesSeconds; the nonzero parts keep the sign of the
     * input.
     */
    public static class DMS
    {

        private int _degrees;
        private int _minutes;
        private double _seconds;

        public DMS(int degrees, int minutes, double seconds)
        {
            _degrees = degrees;
            _minutes = minutes;
            _seconds = seconds;
        }

        public int degrees()
        {
            return _degrees;
        }

        public int minutes()
        {
            return _minutes;
        }

        public double seconds()
        {
            return _seconds;
        }
    }

    private double _lat;
    private double _long;
    private double _elevation;

    public GeoPoint(double latitude, double longitude)
    {
        this(latitude, longitude, UNSPECIFIED_ELEVATION);
    }

    public GeoPoint(double latitude, double longitude, double elevation)
    {
        _lat = latitude;
        _long = longitude;
        _elevation = elevation;
    }

    public GeoPoint(XmlDoc.Element pe) throws Throwable
    {
        XmlDoc.Element le = pe.element("latitude");
        // When latitude has sub-elements, both coordinates are read from "dd" attributes,
        // otherwise from the element text. Longitude is assumed to use the same form as latitude.
        if (le.hasSubElements()) {
            _lat = le.doubleValue("@dd");
            _long = pe.doubleValue("longitude/@dd");
        } else {
            _lat = le.doubleValue();
            _long = pe.doubleValue("longitude");
        }
        // A missing elevation element falls back to UNSPECIFIED_ELEVATION.
        _elevation = pe.doubleValue("elevation",
                UNSPECIFIED_ELEVATION);
    }

    @Override
    public Type shapeType()
    {
        return Type.POINT;
    }

    public double latitude()
    {
        return _lat;
    }

    public void setLatitude(double lat)
    {
        _lat = lat;
    }

    public DMS latitudeDMS()
    {
        return GeoPoint.degreesMinutesSeconds(_lat);
    }

    public double longitude()
    {
        return _long;
    }

    public void setLongitude(double lon)
    {
        _long = lon;
    }

    public DMS longitudeDMS()
    {
        return GeoPoint.degreesMinutesSeconds(_long);
    }

    public boolean hasElevation()
    {
        if (_elevation == UNSPECIFIED_ELEVATION)
            return false;
        return true;
    }

    public double elevation()
    {
        return _elevation;
    }

    //
    // Equality and manipulation
    //

    @Override
    public boolean equals(Object o)
    {
        // Any GeoShape gets past this check; non-points are rejected by the type check in
        // equals(GeoShape).
        if (!(o instanceof GeoShape))
            return false;
        return equals((GeoShape) o);
    }

    @Override
    public int hashCode()
    {
        int h = hashOf(_lat);
        h = 31 * h + hashOf(_long);
        h = 31 * h + hashOf(_elevation);
        return h;
    }

    private static int hashOf(double d)
    {
        // 0.0 and -0.0 compare equal, so they must hash alike.
        long bits = Double.doubleToLongBits(d == 0.0 ? 0.0 : d);
        return (int) (bits ^ (bits >>> 32));
    }

    public boolean equals(GeoShape gs)
    {
        if (!shapeType().equals(gs.shapeType()))
            return false;

        return equals((GeoPoint) gs);
    }

    public boolean equals(GeoPoint gp)
    {
        // This is an exact == comparison: two absent elevations match, since negative infinity
        // equals itself, and 0.0 matches -0.0, which hashOf mirrors.
        if (latitude() != gp.latitude()) {
            return false;
        }
        if (longitude() != gp.longitude()) {
            return false;
        }
        if (elevation() != gp.elevation()) {
            return false;
        }
        return true;
    }

    @Override
    public GeoRectangle boundingBox()
    {
        // Both corners are this very object, so setters on the returned rectangle change this
        // point.
        return new GeoRectangle(new GeoPoint[] { this, this });
    }

    @Override
    public GeoPoint centre()
    {
        return this;
    }

    @Override
    public boolean intersects(GeoShape shape)
    {
        return intersectsRectangle(shape.boundingBox());
    }

    /**
     * Each axis uses an inclusive range test, so a point on an edge counts. A rectangle whose west
     * is greater than its east wraps across ±180; e.g. west 170, east -170 contains longitude 175.
     * Elevation is checked only when the rectangle's lower corner has one.
     */
    public boolean intersectsRectangle(GeoRectangle r)
    {
        // latitude

        if (!GeoRectangle.intersects(r.point(0).latitude(), r.point(1).latitude(),
                -90, 90, latitude(), true)) {
            return false;
        }

        // longitude

        if (!GeoRectangle.intersects(r.point(0).longitude(), r.point(1).longitude(),
                -180, 180, longitude(), true)) {
            return false;
        }

        // elevation

        if (r.point(0).hasElevation()) {
            if (!GeoRectangle.intersects(r.point(0).elevation(), r.point(1).elevation(),
                    Integer.MIN_VALUE, Integer.MAX_VALUE, elevation(),
                    true)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Each step truncates toward zero: for 12.51, degrees is 12, then 750.6 − 720 = 30.6 gives
     * minutes 30, then 1836 − 1800 = 36 seconds, subject to floating-point rounding.
     */
    public static DMS degreesMinutesSeconds(double dd)
    {
        // degrees
        int degrees = (int) dd;

        // minutes
        dd = dd * 60;
        dd = dd - (degrees * 60);
        int mins = (int) dd;

        // seconds
        dd = dd * 60;
        dd = dd - (mins * 60);
        double secs = dd;

        return new DMS(degrees, mins, secs);
    }

    @Override
    public GeoShape shapeWithMargin(long marginInMetres)
    {
        // Delegates to GeoDistance with this point and the margin in metres.
        return GeoDistance.boundingBoxForCircle(this, marginInMetres);
    }

    public String toString()
    {
        return "(" + latitude() + "," + longitude() + ")";
    }

    @Override
    public GeoPoint[] points()
    {
        return new GeoPoint[] { this };
    }

    @Override
    public void save(XmlWriter w) throws Throwable
    {
        // Only latitude and longitude are written; elevation is not saved.
        w.push("point");
        w.add("latitude", latitude());
        w.add("longitude", longitude());
        w.pop();
    }

    @Override
    public boolean intersects(double lat, double lon)
    {
        // A point matches a coordinate only when both values are exactly equal.
        if (lat != _lat)
            return false;
        if (lon != _long)
            return false;
        return true;
    }
}
