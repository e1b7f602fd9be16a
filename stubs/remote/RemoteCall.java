// Stands in for the play-services binder proxy base (zza) as app.mapview.MultiHandler's UiSettings role sees it: a fresh parcel with the interface token, and a call by transaction code.
package remote;

import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteCall {
    Parcel obtainParcel();

    Parcel transact(Parcel data, int code) throws RemoteException;
}
