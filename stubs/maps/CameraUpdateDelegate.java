// Stands in for Google Maps' ICameraUpdateFactoryDelegate proxy (Maps is not served): 7 newCameraPosition, 8 newLatLng, 9 newLatLngZoom, each answered with a camera-update wrapper.
package maps;

import android.os.IBinder;

import app.binder.BinderProxy;

public final class CameraUpdateDelegate implements BinderProxy {
    public static final String DESCRIPTOR = "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate";
    public final IBinder remote;

    public CameraUpdateDelegate(IBinder remote) {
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
