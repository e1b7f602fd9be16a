/*
 * Holds latitude, longitude and altitude as integer bases with signed byte fractions and converts
 * each to a double. For example, latitudeBase 123456789 with fraction 50 gives 123456789.5 / 1e7 =
 * 12.34567895.
 */
package app.gnss;

public final class GeodeticPosition {
    public byte altitudeFraction;
    public int altitudeBase;
    public byte latitudeFraction;
    public int latitudeBase;
    public byte longitudeFraction;
    public int longitudeBase;
    public int quality;

    public final double latitude() {
        return (((double) this.latitudeBase) + (((double) this.latitudeFraction) / 100.0d)) / 1.0E7d;
    }

    public final double longitude() {
        return (((double) this.longitudeBase) + (((double) this.longitudeFraction) / 100.0d)) / 1.0E7d;
    }

    public final double altitude() {
        return (((double) this.altitudeBase) + (((double) this.altitudeFraction) / 10.0d)) / 1000.0d;
    }
}
