/*
 * Receives the Google Maps long-click callback over Binder and passes the pressed LatLng to a
 * MapLongClickListener. The constructor gives the base stub the interface descriptor, and
 * onTransact unpacks call code 1 into a single listener call.
 */
package app.mapview;

import android.os.Parcel;
import android.os.RemoteException;

import binder.BinderStub;
import com.google.android.gms.maps.model.LatLng;

public final class OnMapLongClickStub extends BinderStub {
        public final MapLongClickListener listener;

        public OnMapLongClickStub(MapLongClickListener mapLongClickListener) {
                super("com.google.android.gms.maps.internal.IOnMapLongClickListener", 4);
                this.listener = mapLongClickListener;
        }

        /**
         * Code 1 (onMapLongClick) carries the point pressed; the listener gets it.
         */
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Codes other than 1 go to the base stub's handling.
                if (code != 1) {
                        return super.onTransact(code, data, reply, flags);
                }
                // enforceInterface throws SecurityException when the parcel's token names another
                // interface.
                data.enforceInterface("com.google.android.gms.maps.internal.IOnMapLongClickListener");
                // An int flag before the point says whether one follows. 0 gives the listener
                // null, and any other value reads the point with LatLng.CREATOR.
                listener.onMapLongClick(data.readInt() != 0 ? LatLng.CREATOR.createFromParcel(data) : null);
                // Only a non-null reply gets the no-exception marker.
                if (reply != null) {
                        reply.writeNoException();
                }
                return true;
        }

}
