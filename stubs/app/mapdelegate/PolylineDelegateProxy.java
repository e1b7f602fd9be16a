// Stands in for Google Maps' IPolylineDelegate proxy (Maps is not served): 1 remove, 3 setPoints.
package app.mapdelegate;

import android.os.IBinder;

import app.binder.BinderProxy;

public final class PolylineDelegateProxy implements BinderProxy, PolylineDelegate {
    public final IBinder remote;
    public final String descriptor;

    public PolylineDelegateProxy(IBinder remote, String descriptor, int kind) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public String interfaceDescriptor() {
        return descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
