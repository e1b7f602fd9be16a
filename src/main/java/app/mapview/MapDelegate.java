// Stands in for Google Maps' MapView lifecycle delegate (Maps is not served): the frame and the remote IMapViewDelegate (2 onCreate, 3 onResume, 9 getMapAsync, 12 onStart; MapFrame and TrackMapFragment send the others).
package app.mapview;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.ViewGroup;

import app.binder.BinderProxy;
import app.bundle.BundleUtil;
import app.mapdelegate.ParcelUtil;
import binder.ParcelWriter;
import com.google.android.gms.maps.model.RuntimeRemoteException;

public final class MapDelegate {
    public static final String DESCRIPTOR = "com.google.android.gms.maps.internal.IMapViewDelegate";
    public final ViewGroup frame;
    public final BinderProxy remote;

    public MapDelegate(ViewGroup frame, IBinder binder) {
        this.frame = frame;
        this.remote = new BinderProxy() {
            @Override
            public String interfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public IBinder asBinder() {
                // The binder is the one the maps module returned from newMapViewDelegate.
                return binder;
            }
        };
    }

    public final void onCreate(Bundle savedInstanceState) {
        try {
            // Only the map's part of the saved state is sent; after the call that copy is written
            // back into savedInstanceState.
            Bundle state = new Bundle();
            BundleUtil.copyMapState(savedInstanceState, state);
            Parcel data = remote.obtainData();
            ParcelUtil.writeParcelable(data, state);
            remote.transactOneway(data, 2);
            BundleUtil.copyMapState(state, savedInstanceState);
        } catch (RemoteException e) {
            // Remote failures become the unchecked RuntimeRemoteException, so lifecycle callers
            // need no checked handling.
            throw new RuntimeRemoteException(e);
        }
    }

    public final void onStart() {
        call(12);
    }

    public final void onResume() {
        call(3);
    }

    public final void getMapAsync(MapReadyCallback callback) {
        try {
            Parcel data = remote.obtainData();
            // The callback is wrapped in a binder stub so the remote side can call it when the map
            // is ready.
            ParcelWriter.writeBinder(data, new OnMapReadyStub(callback));
            remote.transactOneway(data, 9);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * Sends a call with no arguments under the given transaction code.
     */
    private void call(int code) {
        try {
            remote.transactOneway(remote.obtainData(), code);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
