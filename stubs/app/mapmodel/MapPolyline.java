// Stands in for Google Maps' Polyline (Maps is not served): a line on the map reached through its IPolylineDelegate.
package app.mapmodel;

import android.os.Parcel;
import android.os.RemoteException;

import app.binder.BinderProxy;
import app.mapdelegate.PolylineDelegate;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.List;

public final class MapPolyline {
    public final PolylineDelegate delegate;

    public MapPolyline(PolylineDelegate delegate) {
        if (delegate == null) {
            throw new NullPointerException("null reference");
        }
        this.delegate = delegate;
    }

    /** Replaces the line's points (LatLng). */
    public final void setPoints(List points) {
        if (points == null) {
            throw new NullPointerException("points must not be null.");
        }
        try {
            BinderProxy proxy = (BinderProxy) delegate;
            Parcel data = proxy.obtainData();
            data.writeTypedList(points);
            proxy.transactOneway(data, 3);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
