/*
 * A polyline read as a closed polygon that may carry a list of holes, built from vertices with
 * optional stored bounds and a "holes" element. Bounding box, centre and intersection come
 * unchanged from GeoPolyline, so holes take no part in them.
 */
package arc.mf.model.geo;

import arc.xml.XmlDoc;

import java.util.ArrayList;
import java.util.List;

public class GeoPolygon extends GeoPolyline implements GeoCanHaveHoles
{
    private List<GeoShape> _holes = null;

    public GeoPolygon(GeoPoint[] points)
    {
        // Null bounds make GeoPolyline compute the box from the vertices on first use.
        super(null, points);
    }

    public GeoPolygon(XmlDoc.Element se) throws Throwable
    {
        super (GeoRectangle.bounds(se.element("bounds")), GeoShapeFactory.points(se));
        _holes = GeoHoles.holes(se.element("holes"));
    }

    @Override
    public Type shapeType()
    {
        return Type.POLYGON;
    }

    @Override
    public List<GeoShape> holes()
    {
        return _holes;
    }

    @Override
    public void addHole(GeoShape hole)
    {
        // The list is created on the first added hole, so holes() returns null until then.
        if (_holes == null) {
            _holes = new ArrayList<GeoShape>();
        }
        _holes.add(hole);
    }

    @Override
    public void setHoles(List<GeoShape> holes)
    {
        _holes = holes;
    }

    @Override
    public GeoShape shapeWithMargin(long marginInMetres)
    {
        return this;
    }

}
