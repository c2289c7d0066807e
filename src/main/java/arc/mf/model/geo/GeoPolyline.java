/*
 * Holds an ordered array of points and answers spatial queries through a bounding rectangle. That
 * rectangle is either given at construction or computed from the points on first request and then
 * cached. GeoPolygon and GeoRectangle extend this class, and the rectangle reads the two stored
 * points as its south-west and north-east corners. The array is kept as passed in, and point(i)
 * returns the stored objects themselves.
 */
package arc.mf.model.geo;

import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

/**
 * 
 *
 * WARNING: GeoPolyline is currently immutable 
 * 
 */
public class GeoPolyline implements GeoShape
{
    private GeoPoint[] _points;
    private GeoRectangle _bb;

    /**
     * This single-point form leaves _bb null, so the box is computed later.
     */
    public GeoPolyline(GeoPoint point)
    {
        _points = new GeoPoint[1];
        _points[0] = point;
    }

    public GeoPolyline(GeoRectangle bb, GeoPoint[] points)
    {
        _bb = bb;
        _points = points;
    }

    public GeoPolyline(XmlDoc.Element se) throws Throwable
    {
        this(GeoRectangle.bounds(se.element("bounds")), 
                GeoShapeFactory.points(se));
    }

    @Override
    public Type shapeType()
    {
        return Type.POLYLINE;
    }

    public int numberOfPoints()
    {
        if (_points == null)
            return 0;
        return _points.length;
    }

    public GeoPoint point(int i)
    {
        return _points[i];
    }

    @Override
    public GeoPoint[] points()
    {
        return _points;
    }

    @Override
    public int hashCode()
    {
        if (_points == null)
            return 0;
        // The hash uses only the first point's longitude truncated to int, which stays consistent
        // with equals because equal polylines share their first point.
        return (int) _points[0].longitude();
    }

    @Override
    public boolean equals(Object o)
    {
        // Shape types must also match, so a polyline never equals a polygon with the same points.
        if (!(o instanceof GeoPolyline))
            return false;
        return equals((GeoShape) o);
    }

    public boolean equals(GeoShape gs)
    {
        if (this.shapeType() != gs.shapeType())
            return false;

        return equals((GeoPolyline) gs);
    }

    public boolean equals(GeoPolyline pl)
    {
        if (this.numberOfPoints() != pl.numberOfPoints()) {
            return false;
        }
        // Point counts already matched, so indexing pl by this array's length stays in range.
        // Points compare with GeoPoint.equals, including elevation.
        for (int i = 0; i < _points.length; i++) {
            if (!this.point(i).equals(pl.point(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public GeoRectangle boundingBox()
    {
        // One pass over the points, then the result is cached; e.g. points (1,5) and (3,2) give
        // corners (1,2) and (3,5). Elevations take the same min/max, so one point without
        // elevation pulls the minimum to negative infinity.
        if (_bb == null) {

            double minLat = Double.POSITIVE_INFINITY;
            double maxLat = Double.NEGATIVE_INFINITY;
            double minLon = Double.POSITIVE_INFINITY;
            double maxLon = Double.NEGATIVE_INFINITY;
            double minEle = Double.POSITIVE_INFINITY;
            double maxEle = Double.NEGATIVE_INFINITY;

            for (int i = 0; i < _points.length; i++) {

                GeoPoint p = _points[i];

                if (p.latitude() < minLat) {
                    minLat = p.latitude();
                }
                if (p.latitude() > maxLat) {
                    maxLat = p.latitude();
                }

                if (p.longitude() < minLon) {
                    minLon = p.longitude();
                }
                if (p.longitude() > maxLon) {
                    maxLon = p.longitude();
                }

                if (p.elevation() < minEle) {
                    minEle = p.elevation();
                }
                if (p.elevation() > maxEle) {
                    maxEle = p.elevation();
                }
            }

            _bb = new GeoRectangle(new GeoPoint[] {
                    new GeoPoint(minLat, minLon, minEle),
                    new GeoPoint(maxLat, maxLon, maxEle) });
        }

        return _bb;
    }

    @Override
    public GeoPoint centre()
    {
        return boundingBox().centre();
    }

    @Override
    public GeoShape shapeWithMargin(long marginInMetres)
    {
        return this;
    }

    @Override
    public boolean intersects(double lat, double lon)
    {
        return boundingBox().intersects(lat, lon);
    }
    
    @Override
    public boolean intersects(GeoShape shape)
    {
        return boundingBox().intersects(shape);
    }

    @Override
    public void save(XmlWriter w) throws Throwable
    {
        // Each point's element is written in order with no wrapper of its own; bounds are not
        // written.
        for (GeoPoint gp : _points) {
            gp.save(w);
        }
    }

}
