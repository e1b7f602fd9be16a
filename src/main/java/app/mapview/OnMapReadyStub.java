/*
 * Receives the Google Maps ready callback over Binder and hands the map to a MapReadyCallback.
 * onTransact accepts call code 1, reads the map's binder and wraps it in a GoogleMapDelegate
 * inside a DispatchHolder before calling onMapReady. Other codes go to the base stub.
 */
package app.mapview;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.mapinternal.GoogleMapDelegate;
import app.misc.DispatchHolder;
import binder.BinderStub;

public final class OnMapReadyStub extends BinderStub {
        public final MapReadyCallback callback;

        public OnMapReadyStub(MapReadyCallback mapReadyCallback) {
                super("com.google.android.gms.maps.internal.IOnMapReadyCallback", 4);
                this.callback = mapReadyCallback;
        }

        /**
         * Code 1 (onMapReady) carries the map's IGoogleMapDelegate; the callback gets it as the
         * map (app.misc.DispatchHolder kind 13).
         */
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Codes other than 1 are left to BinderStub's handling.
                if (code != 1) {
                        return super.onTransact(code, data, reply, flags);
                }
                data.enforceInterface("com.google.android.gms.maps.internal.IOnMapReadyCallback");
                // The binder is only wrapped here; no call is made on it in this method.
                IBinder map = data.readStrongBinder();
                callback.onMapReady(new DispatchHolder(new GoogleMapDelegate(map)));
                if (reply != null) {
                        reply.writeNoException();
                }
                return true;
        }
}
