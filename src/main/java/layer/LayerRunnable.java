package layer;

import app.mapview.MultiHandler;
import app.util2.ExceptionNotifier;
import app.waypoint.MarkerIconDrawable;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Work on a long-pressed map marker, run on the map view's thread. Kind 2 switches the marker
 * between highlighted and plain and redraws the map, the same step ExceptionNotifier kind 25 takes
 * for a tap.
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
        if (kind == 2) {
            new ExceptionNotifier(handler, 25, marker).run();
        }
    }
}
