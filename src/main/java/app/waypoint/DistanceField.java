package app.waypoint;

import app.geo.GeoPoint;
import app.layer.LayerItem;

/**
 * Layer item that also carries a distance value.
 */
public final class DistanceField extends LayerItem {
    /**
     * Distance stored together with the item's title and point; set once at construction.
     */
    public final double distance;

    public DistanceField(String title, GeoPoint point, double dist) {
        super(title, point);
        distance = dist;
    }
}
