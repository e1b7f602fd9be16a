package app.map;

import com.google.android.gms.maps.model.LatLng;

/**
 * The part of a map panel that MapPanel does not name: the target marker, and the start and reset
 * steps that the host forwards. The tile map (TrackMapController) and the Google map
 * (TrackMapFragment) both implement it through AbstractMapPanel.
 */
public interface MapViewContract {

    /** The target marker's position, or null while there is no marker. */
    LatLng getPosition();

    /** Puts the target marker at the position, creating it on first use. */
    void setPosition(LatLng position);

    /** Restores the saved camera and layers once the panel's view exists. */
    default void onStart() {
    }

    /** Re-applies the listeners after mapSource or mapLayer changed. */
    default void onReset() {
    }
}
