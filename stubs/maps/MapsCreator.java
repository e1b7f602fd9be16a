// Stands in for Google Maps' ICreator proxy (Maps is not served), the entry of the maps module: 3 newMapViewDelegate, 4 newCameraUpdateFactoryDelegate, 5 newBitmapDescriptorFactoryDelegate, 9 getRendererType, 10 logInitialization.
package maps;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.binder.BinderProxy;
import app.mapdelegate.BitmapDescriptorFactoryProxy;
import binder.DescriptorDelegate;
import binder.ParcelWriter;

public final class MapsCreator implements BinderProxy {
    public static final String DESCRIPTOR = "com.google.android.gms.maps.internal.ICreator";
    public final IBinder remote;

    public MapsCreator(IBinder remote) {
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

    public Parcel transactForResult(Parcel data, int code) throws RemoteException {
        return transact(data, code);
    }

    public CameraUpdateDelegate newCameraUpdateDelegate() throws RemoteException {
        Parcel reply = transact(obtainData(), 4);
        IBinder binder = reply.readStrongBinder();
        reply.recycle();
        return binder == null ? null : new CameraUpdateDelegate(binder);
    }

    public DescriptorDelegate newDescriptorDelegate() throws RemoteException {
        Parcel reply = transact(obtainData(), 5);
        IBinder binder = reply.readStrongBinder();
        reply.recycle();
        return binder == null ? null : new BitmapDescriptorFactoryProxy(binder);
    }

    /** The remote IMapViewDelegate for a map view in the given context (no map options). */
    public IBinder newMapViewDelegate(IInterface wrappedContext) throws RemoteException {
        Parcel data = obtainData();
        ParcelWriter.writeBinder(data, wrappedContext);
        data.writeInt(0);
        Parcel reply = transact(data, 3);
        IBinder binder = reply.readStrongBinder();
        reply.recycle();
        return binder;
    }
}
