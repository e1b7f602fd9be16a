// Stands in for Google Maps' map-click callback binder stub, as app.misc.DispatchHolder kind 13 registers a listener with transaction 28.
package mapview;

import app.mapview.MapListener;
import binder.BinderStub;

public final class MapListenerStub extends BinderStub {
    public final MapListener listener;

    public MapListenerStub(MapListener listener) {
        super("com.google.android.gms.maps.internal.IOnMapClickListener", 4);
        this.listener = listener;
    }
}
