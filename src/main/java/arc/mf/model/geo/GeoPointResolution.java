package arc.mf.model.geo;

/**
 * The precision of a point, in degrees of latitude and longitude.
 */
public class GeoPointResolution {

    private double _latitude;
    private double _longitude;

    public GeoPointResolution(double latitude, double longitude) {
        _latitude = latitude;
        _longitude = longitude;
    }

    public double latitude() {
        return _latitude;
    }

    public double longitude() {
        return _longitude;
    }

}
