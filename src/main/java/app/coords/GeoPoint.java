package app.coords;

import app.waypoint2.GaussKruger;

/**
 * A latitude and longitude in degrees (GRS80), as a plane rectangular or UTM position converts
 * back to. Not the map view's GeoPoint.
 */
public final class GeoPoint {
    /**
     * Scale factor on the central meridian of every UTM zone.
     */
    private static final double SCALE = 0.9996;
    // third flattening of GRS80, as in GaussKruger
    private static final double N = 0.0016792203946287445;
    // series coefficients of the inverse conformal mapping, index j multiplies sin(2j xi)
    private static final double[] BETA = {
            0,
            N / 2 - 2.0 / 3 * N * N + 37.0 / 96 * Math.pow(N, 3) - 1.0 / 360 * Math.pow(N, 4) - 81.0 / 512 * Math.pow(N, 5),
            1.0 / 48 * N * N + 1.0 / 15 * Math.pow(N, 3) - 437.0 / 1440 * Math.pow(N, 4) + 46.0 / 105 * Math.pow(N, 5),
            17.0 / 480 * Math.pow(N, 3) - 37.0 / 840 * Math.pow(N, 4) - 209.0 / 4480 * Math.pow(N, 5),
            4397.0 / 161280 * Math.pow(N, 4) - 11.0 / 504 * Math.pow(N, 5),
            4583.0 / 161280 * Math.pow(N, 5)};
    // series coefficients from conformal to geodetic latitude, index j multiplies sin(2j chi)
    private static final double[] DELTA = {
            0,
            2 * N - 2.0 / 3 * N * N - 2 * Math.pow(N, 3) + 116.0 / 45 * Math.pow(N, 4) + 26.0 / 45 * Math.pow(N, 5) - 2854.0 / 675 * Math.pow(N, 6),
            7.0 / 3 * N * N - 8.0 / 5 * Math.pow(N, 3) - 227.0 / 45 * Math.pow(N, 4) + 2704.0 / 315 * Math.pow(N, 5) + 2323.0 / 945 * Math.pow(N, 6),
            56.0 / 15 * Math.pow(N, 3) - 136.0 / 35 * Math.pow(N, 4) - 1262.0 / 105 * Math.pow(N, 5) + 73814.0 / 2835 * Math.pow(N, 6),
            4279.0 / 630 * Math.pow(N, 4) - 332.0 / 35 * Math.pow(N, 5) - 399572.0 / 14175 * Math.pow(N, 6),
            4174.0 / 315 * Math.pow(N, 5) - 144838.0 / 6237 * Math.pow(N, 6),
            601676.0 / 22275 * Math.pow(N, 6)};

    public double latitude;
    public double longitude;

    /**
     * Sets the point from UTM: zone 1 to 60, latitude band letter (N to X north of the equator,
     * C to M south of it), easting and northing in metres.
     */
    public void setUtm(int zone, char band, double easting, double northing) {
        // Any band at or above N counts as north, in either case; every other letter is taken as
        // south.
        boolean north = Character.toUpperCase(band) >= 'N';
        // scale times a / (1 + n) times the rectifying factor A0
        double radius = SCALE * 6378137.0 / (1 + N) * GaussKruger.meridianCoefficients()[0];
        // Southern northings carry a false northing of 10,000,000 m, which is removed here; a
        // northing of 9,000,000 m in the south gives -1,000,000 m.
        double xi = (northing - (north ? 0.0 : 10000000.0)) / radius;
        // False easting of 500,000 m; an easting of 400,000 m gives a negative eta, west of the
        // central meridian.
        double eta = (easting - 500000.0) / radius;
        double xi1 = xi;
        double eta1 = eta;
        for (int j = 1; j < BETA.length; j++) {
            // Each term uses the unchanged xi and eta; only xi1 and eta1 accumulate the
            // corrections.
            xi1 -= BETA[j] * Math.sin(2 * j * xi) * Math.cosh(2 * j * eta);
            eta1 -= BETA[j] * Math.cos(2 * j * xi) * Math.sinh(2 * j * eta);
        }
        // Conformal latitude, which the DELTA series below turns into geodetic latitude.
        double chi = Math.asin(Math.sin(xi1) / Math.cosh(eta1));
        double phi = chi;
        for (int j = 1; j < DELTA.length; j++) {
            phi += DELTA[j] * Math.sin(2 * j * chi);
        }
        this.latitude = Math.toDegrees(phi);
        // The central meridian is zone * 6 - 183: zone 54 gives 141 degrees east, zone 1 gives 177
        // west.
        this.longitude = zone * 6 - 183 + Math.toDegrees(Math.atan2(Math.sinh(eta1), Math.cos(xi1)));
    }
}
