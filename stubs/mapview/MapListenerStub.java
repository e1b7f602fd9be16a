// Stands in for Google Maps' map-click callback binder stub, as app.misc.DispatchHolder kind 13 registers a listener with transaction 28: code 1 (onMapClick) carries the point clicked.
package mapview;

import android.os.Parcel;
import android.os.RemoteException;

import app.mapview.MapListener;
import binder.BinderStub;
import com.google.android.gms.maps.model.LatLng;

public final class MapListenerStub extends BinderStub {
    public final MapListener listener;

    public MapListenerStub(MapListener listener) {
        super("com.google.android.gms.maps.internal.IOnMapClickListener", 4);
        this.listener = listener;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface("com.google.android.gms.maps.internal.IOnMapClickListener");
        listener.onMapClick(data.readInt() != 0 ? LatLng.CREATOR.createFromParcel(data) : null);
        if (reply != null) {
            reply.writeNoException();
        }
        return true;
    }
}
