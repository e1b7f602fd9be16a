package app.mapview;

import binder.BinderStub;

/**
 * Binder stub for map long-click events; the descriptor must match the remote interface name.
 */
public final class OnMapLongClickStub extends BinderStub {
        public final MapLongClickListener listener;

        public OnMapLongClickStub(MapLongClickListener mapLongClickListener) {
                super("com.google.android.gms.maps.internal.IOnMapLongClickListener", 4);
                this.listener = mapLongClickListener;
        }

}
