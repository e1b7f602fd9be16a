// Stands in for Google Maps' IBitmapDescriptorFactoryDelegate proxy (Maps is not served): 5 defaultMarker(hue).
package app.mapdelegate;

import android.os.IBinder;

import app.binder.BinderProxy;
import binder.DescriptorDelegate;

public final class BitmapDescriptorFactoryProxy implements BinderProxy, DescriptorDelegate {
    public final IBinder remote;

    public BitmapDescriptorFactoryProxy(IBinder remote) {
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
}
