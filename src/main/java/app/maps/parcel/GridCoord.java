package app.maps.parcel;

/**
 * One position as the text that DispatchHolder.formatCoordinates writes: latitude and longitude
 * in degrees or DMS, UTM easting and northing, or plane rectangular x (north) and y (east).
 */
public final class GridCoord {
    /**
     * Holds latitude, easting or plane x; y holds longitude, northing or plane y.
     */
    public String x;
    public String y;
}
