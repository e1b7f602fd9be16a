// Stands in for Google Maps' IPolylineDelegate interface (Maps is not served), as app.waypoint.TrackMapFragment looks a polyline binder up.
package app.mapdelegate;

import android.os.IInterface;

public interface PolylineDelegate extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.maps.model.internal.IPolylineDelegate";
}
