/*
 * Mutable holder for one point's latitude, longitude, elevation and zone number.
 */
package app.waypoint2;

public final class GeoSample {
    public double latitude;
    public double longitude;
    public double elevation;
    public int zone;
}
