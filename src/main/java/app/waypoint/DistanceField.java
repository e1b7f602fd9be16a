package app.waypoint;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Layer item that also carries a distance value.
 */
public final class DistanceField extends OverlayItem {
    /**
     * Distance stored together with the item's title and point; set once at construction.
     */
    public final double distance;

    public DistanceField(String title, GeoPoint point, double dist) {
        super(title, "", point);
        distance = dist;
    }
}
