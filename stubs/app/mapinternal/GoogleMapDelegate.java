// Stands in for Google Maps' IGoogleMapDelegate proxy (Maps is not served); it is also the mapinternal.MapDelegate that app.misc.DispatchHolder kind 13 (GoogleMap) calls, where send is the call without a result.
package app.mapinternal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.binder.BinderProxy;
import mapinternal.MapDelegate;

public final class GoogleMapDelegate implements BinderProxy, MapDelegate {
    public static final String DESCRIPTOR = "com.google.android.gms.maps.internal.IGoogleMapDelegate";
    public final IBinder remote;

    public GoogleMapDelegate(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public String interfaceDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public Parcel obtainParcel() {
        return obtainData();
    }

    @Override
    public Parcel transact(Parcel data, int code) throws RemoteException {
        return BinderProxy.super.transact(data, code);
    }

    @Override
    public void send(Parcel data, int code) throws RemoteException {
        transactOneway(data, code);
    }
}
