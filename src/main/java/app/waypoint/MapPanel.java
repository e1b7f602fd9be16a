/*
 * Contract for a map panel embedded in a screen. It covers lifecycle calls that follow the host's,
 * camera position and location updates, marker and target handling, follow, show-current and
 * auto-zoom switches, state saving into a Bundle, and the View to embed.
 */
package app.waypoint;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

public interface MapPanel {

    void onResume();

    void onPause();

    void onDestroy();

    LatLng currentPosition();

    void setPosition(LatLng position);

    void clearMarkers();

    boolean hasTarget();

    void setTargetName(String name);

    void setFollowMode(boolean follow);

    void setShowCurrent(boolean show);

    void refresh();

    void onCreate(Context context, Bundle savedInstanceState);

    void onLocationUpdate(Location location, double altitude,
            boolean showMarker, boolean isNavi, boolean isDrContinuing);

    void recenter();

    void onSaveState(Bundle outState);

    void onLowMemory();

    boolean isTracking();

    void onStop();

    View getView();

    void setAutoZoom(boolean enabled);
}
