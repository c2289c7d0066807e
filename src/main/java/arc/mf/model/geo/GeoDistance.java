package arc.mf.model.geo;

/**
 * Distances on the earth, taken as a sphere of mean radius.
 */
public class GeoDistance {

    public static final double EARTH_RADIUS_IN_METRES = 6371000.0;

    /**
     * The box around a circle of the given radius centred on the point. Latitudes are capped at the
     * poles; near a pole the box spans every longitude.
     */
    public static GeoRectangle boundingBoxForCircle(GeoPoint centre, long radiusInMetres) {
        double dLat = Math.toDegrees(radiusInMetres / EARTH_RADIUS_IN_METRES);
        double north = Math.min(90.0, centre.latitude() + dLat);
        double south = Math.max(-90.0, centre.latitude() - dLat);
        double cos = Math.cos(Math.toRadians(centre.latitude()));
        double dLon = cos < 1e-9 ? 180.0 : Math.min(180.0, dLat / cos);
        return new GeoRectangle(centre.longitude() + dLon, centre.longitude() - dLon, north, south);
    }

}
