// Stands in for Google Maps' CameraUpdateFactory (Maps is not served): its static delegate, set by KeyDispatchHelper.initRenderer (MapsInitializer), and newCameraPosition as a request for app.misc.DispatchHolder kind 13's moveCamera.
package app.tiles;

import android.os.Parcel;
import android.os.RemoteException;

import app.mapdelegate.ParcelUtil;
import app.objwrap.ObjectWrapperStub;
import checks.Preconditions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import maps.CameraUpdateDelegate;
import mapupdate.CameraUpdateRequest;

public final class CameraUpdateHelper {
    public static CameraUpdateDelegate delegate;

    public static CameraUpdateRequest newCameraPosition(CameraPosition position) {
        if (position == null) {
            throw new NullPointerException("cameraPosition must not be null");
        }
        try {
            CameraUpdateDelegate factory = Preconditions.checkNotNull(delegate, "CameraUpdateFactory is not initialized");
            Parcel data = factory.obtainData();
            ParcelUtil.writeParcelable(data, position);
            Parcel reply = factory.transact(data, 7);
            CameraUpdateRequest request = new CameraUpdateRequest(ObjectWrapperStub.asInterface(reply.readStrongBinder()));
            reply.recycle();
            return request;
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
