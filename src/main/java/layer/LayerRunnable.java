package layer;

import android.graphics.Paint;
import android.graphics.Rect;

import app.bt.Beeper;
import app.mapview.MultiHandler;
import app.waypoint.DistanceField;
import app.waypoint.DistanceOverlay;
import app.waypoint.MarkerIconDrawable;
import app.waypoint.NavigationOverlay;
import app.waypoint.TrackMapController;
import com.google.android.gms.maps.model.LatLng;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Work on a long-pressed map marker, run on the map view's thread. Kind 2 makes the marker's point
 * the target: the map stops following the fix, the target marker goes to the point, the marker
 * turns green (state 2, which a tap leaves alone) and NavigationOverlay shows the distance,
 * offsets and height difference to it from each fix (the item's distance field holds the point's
 * height). A long press on another point while navigating shows the distances to the earlier
 * target and to this point instead (DistanceOverlay).
 */
public final class LayerRunnable implements Runnable {
    public final MultiHandler handler;
    public final MarkerIconDrawable marker;
    public final OverlayItem item;
    public final IGeoPoint point;
    public final int kind;

    public LayerRunnable(MultiHandler handler, MarkerIconDrawable marker, OverlayItem item, IGeoPoint point, int kind) {
        this.handler = handler;
        this.marker = marker;
        this.item = item;
        this.point = point;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only kind 2 does anything; every other kind returns at once.
        if (kind != 2) {
            return;
        }
        // handler.target must be a TrackMapController.
        TrackMapController map = (TrackMapController) handler.target;
        IGeoPoint start = map.followTarget;
        // Coordinates are compared exactly, so a long press on the current target starts
        // navigation to it again.
        boolean second = start != null && map.locationMarker != null
                && (start.getLatitude() != point.getLatitude() || start.getLongitude() != point.getLongitude());
        map.setShowCurrent(false);
        map.clearOverlays();
        marker.setState(2);
        // The screen density is passed on as the overlay's scale.
        float scale = map.mapView.getResources().getDisplayMetrics().density;
        if (second) {
            DistanceOverlay distances = new DistanceOverlay();
            distances.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            distances.scale = scale;
            distances.startPoint = start;
            distances.endPoint = point;
            // A new GeoPoint, so changes to currentLocation never move point.
            distances.currentLocation = new GeoPoint(point.getLatitude(), point.getLongitude());
            // locationMarker keeps the earlier NavigationOverlay, so the next long press on
            // another point again shows distances, now from this point.
            map.headingMarker = distances;
            map.mapView.getOverlays().add(distances);
        } else {
            NavigationOverlay navigation = new NavigationOverlay();
            navigation.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            navigation.textBounds = new Rect();
            navigation.scale = scale;
            navigation.tonePlayer = new Beeper();
            navigation.targetPoint = point;
            navigation.currentLocation = new GeoPoint(point.getLatitude(), point.getLongitude());
            // item must be a DistanceField; its distance holds the point's height.
            navigation.groundAltitude = ((DistanceField) item).distance;
            navigation.autoPan = map.autoZoom;
            map.locationMarker = navigation;
            map.mapView.getOverlays().add(navigation);
        }
        // Set in both branches; it is the start for the next long press.
        map.followTarget = point;
        map.setPosition(new LatLng(point.getLatitude(), point.getLongitude()));
        map.mapView.invalidate();
    }
}
