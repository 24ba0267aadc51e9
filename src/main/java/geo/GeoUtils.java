/*
 * Computes great-circle distances between map coordinates on a sphere of fixed radius; the class
 * holds only static helpers and cannot be instantiated.
 */
package geo;

import com.google.android.gms.maps.model.LatLng;

/**
 * Distances on the earth's surface.
 */
public final class GeoUtils {
    /**
     * The result scales linearly with this radius.
     */
    private static final double EARTH_RADIUS_METRES = 6371000;

    private GeoUtils() {
    }

    /** The great-circle distance between two points, in metres (haversine formula). */
    public static double distance(LatLng from, LatLng to) {
        // Longitude differences are not wrapped, but sin² of half the angle is the same for d and
        // d±360, so points either side of the antimeridian still measure correctly.
        double dLat = Math.toRadians(to.latitude - from.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        // a is the squared half-chord. For points 1 degree of latitude apart, dLat is 0.01745, a
        // is about 7.6e-5 and the distance comes out near 111195 m.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(from.latitude))
                * Math.cos(Math.toRadians(to.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METRES * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
