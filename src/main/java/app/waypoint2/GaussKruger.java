/*
 * Converts between geodetic latitude and longitude in degrees and plane coordinates in one of 19
 * zones, using transverse Mercator series in the third flattening n. Both directions look up the
 * zone origin in zoneOrigins and fall back to zone 1 for an out-of-range number. Both also share
 * the meridian arc coefficients from meridianCoefficients. Plane coordinates are {x, y}: x runs
 * along the meridian from the origin latitude, and y runs across from the origin's central
 * meridian, in the length unit of scaledRadius.
 */
package app.waypoint2;

import app.coords.GeoPoint;
import numeric.SeriesMath;

public abstract class GaussKruger {

    /**
     * Origin of each zone as {latitude, longitude} in degrees, read at index zone-1. Minutes are
     * written as fractions of 60, so 132+(10.0/60.0) is 132°10'.
     */
    public static final double[][] zoneOrigins = {
		{ 33.000000, 129.500000 },
		{ 33.000000, 131.000000 },
		{ 36.000000, 132+(10.0/60.0) },
		{ 33.000000, 133+(30.0/60.0) },
		{ 36.000000, 134+(20.0/60.0) },
		{ 36.000000, 136+0 },
		{ 36.000000, 137+(10.0/60.0) },
		{ 36.000000, 138+(30.0/60.0) },
		{ 36.000000, 139+(50.0/60.0) },
		{ 40.000000, 140+(50.0/60.0) },
		{ 44.000000, 140+(15.0/60.0) },
		{ 44.000000, 142+(15.0/60.0) },
		{ 44.000000, 144+(15.0/60.0) },
		{ 26.000000, 142+(00.0/60.0) },
		{ 26.000000, 127+(30.0/60.0) },
		{ 26.000000, 124+(00.0/60.0) },
		{ 26.000000, 131+(00.0/60.0) },
		{ 20.000000, 136+(00.0/60.0) },
		{ 26.000000, 154+(00.0/60.0) },
	};

    // third flattening of the reference ellipsoid
    private static final double n = 0.0016792203946287445;
    // central scale factor times a / (1 + n)
    private static final double scaledRadius = 6366807.912604471;

    /**
     * Builds a fresh array on each call. Element 0 scales latitude in radians and elements 1 to 5
     * scale sin(2j·phi), so arc = (A[0]·phi + Σ A[j]·sin(2j·phi))·scaledRadius.
     */
    public static double[] meridianCoefficients() {
        return new double[] {
                (1 + Math.pow(n, 2) / 4 + Math.pow(n, 4) / 64),
                (-3.0 / 2.0) * (n - Math.pow(n, 3) / 8 - Math.pow(n, 5) / 64),
                (15.0/16.0) * (Math.pow(n, 2) - Math.pow(n, 4) / 4),
                (-35.0/48.0) * (Math.pow(n, 3) - 5.0/16.0 * Math.pow(n, 5)),
                (315.0/512.0) * (Math.pow(n, 4)),
                (-693.0/1280.0) * (Math.pow(n, 5)) };
    }

    /**
     * Inverse hyperbolic tangent from the log identity. It is finite only for |x| < 1, infinite at
     * ±1 and NaN beyond.
     */
    public static double atanh(double x) {
        return ( Math.log(x+1) - Math.log(1-x) ) / 2;
    }

    /**
     * Inverts forwardProject. x gets the origin's meridian arc added, and both x and y are
     * normalised by A[0]·scaledRadius. The beta series strips the ellipsoidal terms to give
     * spherical ξ and η, chi is the conformal latitude, and the delta series turns it into
     * geodetic latitude. At x = 0, y = 0 the result is the zone origin, up to series truncation.
     */
    public static GeoPoint inverseProject(double x, double y, int zone) {
        final int zn;
        // Any zone outside 1 to 19, such as 0 or 20, is handled as zone 1 instead of failing.
        if (zone < 1 || zone > 19) {
            zn = 1;
        } else {
            zn = zone;
        }

        final double lat0 = zoneOrigins[zn-1][0];
        final double lon0 = zoneOrigins[zn-1][1];
        final double phi0 = Math.toRadians(lat0);
        final double lam0 = Math.toRadians(lon0);

        final double[] alpha = meridianCoefficients();

        // series coefficients for the inverse conformal mapping
        final double[] beta = new double[6];
        // Index 0 stays zero and the sums below start at j = 1, so beta[j] pairs with angle 2j·ξ.
        beta[0] = 0;
        final double beta1Low = SeriesMath.subtractPowerTerm(n, 2.0, 0.6666666666666666, n / 2);
        beta[1] = SeriesMath.subtractPowerTerm(n, 5.0, 0.158203125,
                SeriesMath.subtractPowerTerm(n, 4.0, 0.002777777777777778,
                        Math.pow(n, 3.0) * 0.3854166666666667 + beta1Low));
        final double beta2Low = Math.pow(n, 2.0) * 0.020833333333333332;
        final double beta2Mid = SeriesMath.subtractPowerTerm(n, 4.0, 0.3034722222222222,
                Math.pow(n, 3.0) * 0.06666666666666667 + beta2Low);
        beta[2] = Math.pow(n, 5.0) * 0.4380952380952381 + beta2Mid;
        beta[3] = SeriesMath.subtractPowerTerm(n, 5.0, 0.046651785714285715,
                SeriesMath.subtractPowerTerm(n, 4.0, 0.04404761904761905,
                        Math.pow(n, 3.0) * 0.035416666666666666));
        beta[4] = SeriesMath.subtractPowerTerm(n, 5.0, 0.021825396825396824,
                Math.pow(n, 4.0) * 0.02726314484126984);
        beta[5] = Math.pow(n, 5.0) * 0.02841641865079365;

        // series coefficients from conformal latitude to geodetic latitude
        final double[] delta = new double[7];
        delta[0] = 0;
        final double delta1Low = SeriesMath.subtractPowerTerm(n, 3.0, 2.0,
                SeriesMath.subtractPowerTerm(n, 2.0, 0.6666666666666666, 2 * n));
        final double delta1Mid = Math.pow(n, 4.0) * 2.577777777777778 + delta1Low;
        delta[1] = SeriesMath.subtractPowerTerm(n, 6.0, 4.228148148148148,
                Math.pow(n, 5.0) * 0.5777777777777777 + delta1Mid);
        final double delta2Low = SeriesMath.subtractPowerTerm(n, 4.0, 5.044444444444444,
                SeriesMath.subtractPowerTerm(n, 3.0, 1.6, Math.pow(n, 2.0) * 2.3333333333333335));
        final double delta2Mid = Math.pow(n, 5.0) * 8.584126984126984 + delta2Low;
        delta[2] = Math.pow(n, 6.0) * 2.458201058201058 + delta2Mid;
        final double delta3Low = SeriesMath.subtractPowerTerm(n, 5.0, 12.019047619047619,
                SeriesMath.subtractPowerTerm(n, 4.0, 3.8857142857142857,
                        Math.pow(n, 3.0) * 3.7333333333333334));
        delta[3] = Math.pow(n, 6.0) * 26.03668430335097 + delta3Low;
        delta[4] = SeriesMath.subtractPowerTerm(n, 6.0, 28.188500881834216,
                SeriesMath.subtractPowerTerm(n, 5.0, 9.485714285714286,
                        Math.pow(n, 4.0) * 6.792063492063492));
        delta[5] = SeriesMath.subtractPowerTerm(n, 6.0, 23.22238255571589,
                Math.pow(n, 5.0) * 13.250793650793652);
        delta[6] = Math.pow(n, 6.0) * 27.011268237934903;

        final double lat, lng;

        double xi1 = 0;
        for (int j = 1; j < alpha.length; j++) {
            xi1 += alpha[j] * Math.sin(2 * j * phi0);
        }
        // meridian arc length at the origin latitude
        final double MA = (alpha[0] * phi0 + xi1) * scaledRadius;

        // Adding MA turns x, measured from the origin latitude, into an arc from the equator.
        // Dividing by A[0]·scaledRadius scales it to the normalised ξ used by the series.
        final double xi2 = (x + MA) / (alpha[0] * scaledRadius);
        final double eta2 = y / (alpha[0] * scaledRadius);

        double xi3 = 0;
        double eta3 = 0;
        for (int j = 1; j < beta.length; j++) {
            xi3 += Math.cosh(2 * j * eta2) * Math.sin(2 * j * xi2) * beta[j];
            eta3 += Math.sinh(2 * j * eta2) * Math.cos(2 * j * xi2) * beta[j];
        }

        final double xi4 = xi2 - xi3;
        final double eta4 = eta2 - eta3;
        // Conformal latitude from ξ and η; with η = 0 it reduces to ξ itself.
        final double chi = Math.asin(Math.sin(xi4) / Math.cosh(eta4));
        double sigma = 0;
        for (int j = 1; j < delta.length; j++) {
            sigma += delta[j] * Math.sin(2 * j * chi);
        }
        lat = chi + sigma;
        // Longitude is an offset from the zone's central meridian lam0, and atan keeps that offset
        // within ±90°.
        lng = lam0 + Math.atan(Math.sinh(eta4) / Math.cos(xi4));

        final double nLat = Math.toDegrees(lat);
        final double nLng = Math.toDegrees(lng);

        GeoPoint rtn = new GeoPoint();
        rtn.latitude = nLat;
        rtn.longitude = nLng;
        return rtn;
    }

    /**
     * Returns {x, y} for a latitude and longitude in degrees. x is the meridian arc to the point's
     * image minus the arc to the origin latitude, and y is the distance from the central meridian.
     * At the zone origin l1 is 0, so t9 and eta are 0 and x is the origin arc minus itself, giving
     * {0, 0} up to series truncation.
     */
    public static double[] forwardProject(double lat, double lon, int zone) {
        final int zn;
        if (zone < 1 || zone > 19) {
            zn = 1;
        } else {
            zn = zone;
        }

        final double lat0 = zoneOrigins[zn-1][0];
        final double lon0 = zoneOrigins[zn-1][1];

        final double phi = Math.toRadians(lat);
        final double lam = Math.toRadians(lon);

        final double phi0 = Math.toRadians(lat0);
        final double lam0 = Math.toRadians(lon0);

        final double[] A = meridianCoefficients();

        // series coefficients for the forward conformal mapping
        final double[] B = new double[6];
        B[0] = 0;
        final double b1Low = SeriesMath.subtractPowerTerm(n, 2.0, 0.6666666666666666, n / 2);
        final double b1Mid = Math.pow(n, 3.0) * 0.3125 + b1Low;
        B[1] = SeriesMath.subtractPowerTerm(n, 5.0, 0.4409722222222222,
                Math.pow(n, 4.0) * 0.22777777777777777 + b1Mid);
        final double b2Low = SeriesMath.subtractPowerTerm(n, 3.0, 0.6, Math.pow(n, 2.0) * 0.2708333333333333);
        final double b2Mid = Math.pow(n, 4.0) * 0.38680555555555557 + b2Low;
        B[2] = Math.pow(n, 5.0) * 0.44603174603174606 + b2Mid;
        final double b3Low = SeriesMath.subtractPowerTerm(n, 4.0, 0.7357142857142858,
                Math.pow(n, 3.0) * 0.25416666666666665);
        B[3] = Math.pow(n, 5.0) * 0.5603050595238095 + b3Low;
        B[4] = SeriesMath.subtractPowerTerm(n, 5.0, 1.0654761904761905,
                Math.pow(n, 4.0) * 0.30729786706349205);
        B[5] = Math.pow(n, 5.0) * 0.4306671626984127;

        double xi2 = 0;
        for (int j = 1; j < A.length; j++) {
            xi2 += A[j] * Math.sin(2 * j * phi0);
        }
        // meridian arc length at the origin latitude
        final double f1 = (A[0] * phi0 + xi2) * scaledRadius;

        // Longitude difference from the central meridian; its cosine and sine drive the spherical
        // transverse mapping below.
        final double l1 = lam - lam0;
        final double l2 = Math.cos(l1);
        final double l3 = Math.sin(l1);
        final double t1 = Math.sin(phi);
        // t2 is the isometric latitude of a sphere. Subtracting e0·atanh(e0·sin phi), with e0 the
        // first eccentricity, makes t4 the ellipsoid's isometric latitude.
        final double t2 = atanh(t1);
        // 2 * sqrt(n) / (1 + n)
        final double e0 = 2 * Math.sqrt(n) / 1.0016792203946288;
        final double t3 = atanh(t1 * e0);
        final double t4 = t2 - e0 * t3;
        // sinh of the isometric latitude is the tangent of the conformal latitude and t6 is the
        // matching secant, so t7 and t9 are the spherical ξ' and η'.
        final double t5 = Math.sinh(t4);
        final double t6 = Math.sqrt(1 + t5 * t5);
        final double t7 = Math.atan(t5 / l2);
        final double t9 = atanh(l3 / t6);

        double xi = 0;
        double eta = 0;
        for (int j = 1; j < B.length; j++) {
            xi += Math.cosh(2 * j * t9) * Math.sin(2 * j * t7) * B[j];
            eta += Math.sinh(2 * j * t9) * Math.cos(2 * j * t7) * B[j];
        }
        // The series only adds corrections; the spherical values are the leading terms.
        xi += t7;
        eta += t9;

        // Scaling by A[0]·scaledRadius gives lengths. Only x has the origin arc removed, since y
        // is already zero on the central meridian.
        xi *= (A[0] * scaledRadius);
        xi -= f1;
        eta *= (A[0] * scaledRadius);

        double[] rtn = { xi, eta };
        return rtn;
    }

}
