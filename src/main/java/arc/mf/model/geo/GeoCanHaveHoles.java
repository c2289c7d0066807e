package arc.mf.model.geo;

import java.util.List;

/**
 * A shape that may have holes.
 */
public interface GeoCanHaveHoles {

    List<GeoShape> holes();

    void addHole(GeoShape hole);

    void setHoles(List<GeoShape> holes);

}
