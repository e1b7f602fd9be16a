// Stands in for Google Maps' GoogleMap.OnMapLongClickListener (Maps is not served), as app.mapview.OnMapLongClickStub and app.misc.DispatchHolder kind 13 use it.
package app.mapview;

import com.google.android.gms.maps.model.LatLng;

public interface MapLongClickListener {
    void onMapLongClick(LatLng point);
}
