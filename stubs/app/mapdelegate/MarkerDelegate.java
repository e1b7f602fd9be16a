// Stands in for Google Maps' IMarkerDelegate interface (Maps is not served), as app.waypoint.TrackMapFragment looks a marker binder up.
package app.mapdelegate;

import android.os.IInterface;

public interface MarkerDelegate extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.maps.model.internal.IMarkerDelegate";
}
