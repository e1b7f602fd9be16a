// Stands in for Google Maps' IUiSettingsDelegate proxy as app.waypoint.TrackMapFragment calls it; it is the mapinternal.UiSettingsDelegate that app.misc.DispatchHolder kind 13 hands out, with the binder calls added.
package app.mapinternal;

import android.os.IBinder;

import app.binder.BinderProxy;

public final class UiSettingsDelegate extends mapinternal.UiSettingsDelegate implements BinderProxy {
    public static final String DESCRIPTOR = "com.google.android.gms.maps.internal.IUiSettingsDelegate";

    public UiSettingsDelegate(IBinder remote) {
        super(remote, DESCRIPTOR, 4);
    }

    @Override
    public String interfaceDescriptor() {
        return descriptor;
    }
}
