// Stands in for Google Maps' Marker (Maps is not served): a marker on the map reached through its IMarkerDelegate.
package app.mapmodel;

import android.os.Parcel;
import android.os.RemoteException;

import app.binder.BinderProxy;
import app.mapdelegate.MarkerDelegate;
import app.mapdelegate.ParcelUtil;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;

public class MapMarker {
    public final MarkerDelegate delegate;

    public MapMarker(MarkerDelegate delegate) {
        if (delegate == null) {
            throw new NullPointerException("null reference");
        }
        this.delegate = delegate;
    }

    public final void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        try {
            BinderProxy proxy = (BinderProxy) delegate;
            Parcel data = proxy.obtainData();
            ParcelUtil.writeParcelable(data, position);
            proxy.transactOneway(data, 3);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
