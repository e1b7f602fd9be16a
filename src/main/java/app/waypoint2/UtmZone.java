package app.waypoint2;

/**
 * UTM coordinates of one position on the GRS80 ellipsoid: zone number, latitude band letter,
 * easting and northing in metres. The projection is the same Kruger series as GaussKruger, with
 * the UTM scale 0.9996, false easting 500000 m and, south of the equator, false northing 10000000 m.
 */
public final class UtmZone {
    // latitude bands of 8 degrees from 80 S; X covers 72 N to 84 N
    private static final String BANDS = "CDEFGHJKLMNPQRSTUVWX";
    private static final double SCALE = 0.9996;
    // third flattening of GRS80, as in GaussKruger
    private static final double N = 0.0016792203946287445;
    // series coefficients of the forward conformal mapping, index j multiplies sin(2j xi)
    private static final double[] ALPHA = {
            0,
            N / 2 - 2.0 / 3 * N * N + 5.0 / 16 * Math.pow(N, 3) + 41.0 / 180 * Math.pow(N, 4) - 127.0 / 288 * Math.pow(N, 5),
            13.0 / 48 * N * N - 3.0 / 5 * Math.pow(N, 3) + 557.0 / 1440 * Math.pow(N, 4) + 281.0 / 630 * Math.pow(N, 5),
            61.0 / 240 * Math.pow(N, 3) - 103.0 / 140 * Math.pow(N, 4) + 15061.0 / 26880 * Math.pow(N, 5),
            49561.0 / 161280 * Math.pow(N, 4) - 179.0 / 168 * Math.pow(N, 5),
            34729.0 / 80640 * Math.pow(N, 5)};

    public int zoneNumber;
    public char bandLetter;
    public double easting;
    public double northing;

    public void fromLatLon(double lat, double lon) {
        // Wraps longitude into the range -180 to 180: 190 becomes 190 - floor(370/360)*360 = -170.
        double lon180 = lon - Math.floor((lon + 180.0) / 360.0) * 360.0;
        int zone = (int) Math.floor((lon180 + 180.0) / 6.0) + 1;
        // lon180 stays below 180, so this only catches rounding that lands exactly on 180.
        if (zone > 60) {
            zone = 60;
        }
        // the exceptions of the UTM grid: south-west Norway and Svalbard
        if (lat >= 56.0 && lat < 64.0 && lon180 >= 3.0 && lon180 < 12.0) {
            zone = 32;
        } else if (lat >= 72.0 && lat < 84.0 && lon180 >= 0.0 && lon180 < 42.0) {
            // Between 72 N and 84 N only the odd zones 31, 33, 35 and 37 are used.
            zone = lon180 < 9.0 ? 31 : lon180 < 21.0 ? 33 : lon180 < 33.0 ? 35 : 37;
        }
        // For example, 35.7 N gives floor(115.7/8) = 14, which is 'S'. The clamp puts latitudes
        // north of 80 N in X and south of 80 S in C.
        int band = (int) Math.floor((lat + 80.0) / 8.0);
        this.zoneNumber = zone;
        this.bandLetter = BANDS.charAt(Math.max(0, Math.min(BANDS.length() - 1, band)));

        // For example, zone 54 has its central meridian at 54*6-183 = 141 E.
        double centralMeridian = Math.toRadians(zone * 6 - 183);
        double lambda = Math.toRadians(lon180) - centralMeridian;
        // keeps the longitude difference within half a turn across the date line
        lambda = Math.atan2(Math.sin(lambda), Math.cos(lambda));
        double sinPhi = Math.sin(Math.toRadians(lat));
        // First eccentricity from the third flattening: e = 2√n/(1+n).
        double e = 2 * Math.sqrt(N) / (1 + N);
        // Tangent of the conformal latitude.
        double t = Math.sinh(GaussKruger.atanh(sinPhi) - e * GaussKruger.atanh(e * sinPhi));
        double xi1 = Math.atan2(t, Math.cos(lambda));
        double eta1 = GaussKruger.atanh(Math.sin(lambda) / Math.sqrt(1 + t * t));
        double xi = xi1;
        double eta = eta1;
        for (int j = 1; j < ALPHA.length; j++) {
            xi += ALPHA[j] * Math.sin(2 * j * xi1) * Math.cosh(2 * j * eta1);
            eta += ALPHA[j] * Math.cos(2 * j * xi1) * Math.sinh(2 * j * eta1);
        }
        // scale times a / (1 + n) times the rectifying factor A0
        double radius = SCALE * 6378137.0 / (1 + N) * GaussKruger.meridianCoefficients()[0];
        this.easting = 500000.0 + radius * eta;
        // The false northing follows the sign of the latitude, not the band.
        this.northing = radius * xi + (lat < 0.0 ? 10000000.0 : 0.0);
    }
}
