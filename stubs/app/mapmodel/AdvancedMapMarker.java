// Stands in for Google Maps' AdvancedMarker (Maps is not served), the marker made for options of marker type 1.
package app.mapmodel;

import app.mapdelegate.MarkerDelegate;

public final class AdvancedMapMarker extends MapMarker {
    public AdvancedMapMarker(MarkerDelegate delegate) {
        super(delegate);
    }
}
