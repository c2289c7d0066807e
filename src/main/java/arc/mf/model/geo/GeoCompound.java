/*
 * Groups a list of shapes into one compound shape whose spatial queries all go through a single
 * bounding rectangle. The bounds come from the constructor's list, from a "bounds" element when
 * read from XML, or are worked out from the member shapes when no box is stored. Centre and
 * intersection tests use only that rectangle, not the member geometries. Members are read from
 * "geoshape" elements through GeoShapeFactory, keyed by each element's type attribute, and save
 * writes them back in the same wrapped form.
 */
package arc.mf.model.geo;

import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * WARNING: GeoCompound is currently immutable
 */
public class GeoCompound implements GeoShape
{
    private GeoRectangle _bb;
    private List<GeoShape> _shapes;

    public GeoCompound(List<GeoShape> shapes)
    {
        // The list must be non-null because bounds iterates it; an empty list leaves the box null.
        _bb = bounds(shapes);
        _shapes = shapes;
    }

    public GeoCompound(XmlDoc.Element se) throws Throwable
    {
        // GeoRectangle.bounds returns null when there is no bounds element, so boundingBox then
        // works the box out from the shapes.
        _bb = GeoRectangle.bounds(se.element("bounds"));
        
        List<XmlDoc.Element> ges = se.elements("geoshape");
        // With no geoshape elements _shapes stays null, so save writes nothing and boundingBox
        // returns the stored box.
        if (ges != null) {
            _shapes = new ArrayList<GeoShape>(ges.size());
            for (XmlDoc.Element ge : ges) {
                _shapes.add(GeoShapeFactory.create(ge.value("@type"), ge));
            }
        }
    }

    @Override
    public Type shapeType()
    {
        return Type.COMPOUND;
    }

    @Override
    public GeoShape shapeWithMargin(long marginInMetres)
    {
        return this;
    }

    public List<GeoShape> shapes()
    {
        return _shapes;
    }

    public void add(GeoShape shape)
    {
    }

    @Override
    public GeoRectangle boundingBox()
    {
        // Nothing is cached here: when only the shapes are known, the union is recomputed on every
        // call.
        if (_bb != null || _shapes == null) {
            return _bb;
        }
        return bounds(_shapes);
    }
    
    /**
     * Starting from null lets the first shape's own box seed the union; e.g. latitude spans 0..1
     * and 2..3 combine to 0..3.
     */
    private static GeoRectangle bounds(List<GeoShape> shapes) {
        GeoRectangle bb = null;
        for (GeoShape gs : shapes) {
            bb = GeoRectangle.boundingBox(bb, gs.boundingBox());
        }
        return bb;
    }

    @Override
    public GeoPoint centre()
    {
        return boundingBox().centre();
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
    public GeoPoint[] points()
    {
        return null;
    }

    @Override
    public void save(XmlWriter w) throws Throwable
    {
        if (_shapes == null)
            return;
        for (GeoShape gs : _shapes) {
            w.push("geoshape", new String[] { "type",
                    gs.shapeType().serverValue() });
            gs.save(w);
            w.pop();
        }
    }
}
