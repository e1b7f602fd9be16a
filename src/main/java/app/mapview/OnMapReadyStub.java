package app.mapview;

import binder.CallbackStub;

/**
 * Binder stub for the map-ready callback; the descriptor must match the remote interface.
 */
public final class OnMapReadyStub extends CallbackStub {
        public final MapReadyCallback callback;

        public OnMapReadyStub(MapReadyCallback mapReadyCallback) {
                super("com.google.android.gms.maps.internal.IOnMapReadyCallback", 4);
                this.callback = mapReadyCallback;
        }

}
