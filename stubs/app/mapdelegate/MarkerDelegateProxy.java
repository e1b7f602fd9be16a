// Stands in for Google Maps' IMarkerDelegate proxy (Maps is not served): 1 remove, 3 setPosition, 4 getPosition.
package app.mapdelegate;

import android.os.IBinder;

import app.binder.BinderProxy;

public final class MarkerDelegateProxy implements BinderProxy, MarkerDelegate {
    public final IBinder remote;
    public final String descriptor;

    public MarkerDelegateProxy(IBinder remote, String descriptor, int kind) {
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
