// Stands in for Google Maps' IGoogleMapDelegate binder proxy (Maps is not served), as app.misc.DispatchHolder kind 13 sends transactions through it.
package mapinternal;

import android.os.Parcel;
import android.os.RemoteException;

public interface MapDelegate {
    Parcel obtainParcel();

    Parcel transact(Parcel data, int code) throws RemoteException;

    void send(Parcel data, int code) throws RemoteException;
}
