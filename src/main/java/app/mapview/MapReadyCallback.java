// Stands in for Google Maps' OnMapReadyCallback (Maps is not served); the map it hands over is app.misc.DispatchHolder kind 13, this tree's GoogleMap.
package app.mapview;

import app.misc.DispatchHolder;

public interface MapReadyCallback {
    /**
     * Called with the map once the remote delegate has made it.
     */
    void onMapReady(DispatchHolder map);
}
