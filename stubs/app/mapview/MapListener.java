// Stands in for Google Maps' GoogleMap.OnMapClickListener (Maps is not served) under the name the map panels and app.misc.DispatchHolder kind 13 use.
package app.mapview;

import com.google.android.gms.maps.model.LatLng;

public interface MapListener {
    void onMapClick(LatLng point);
}
