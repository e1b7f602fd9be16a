// Stands in for the play-services binder proxy base (zza) under the names app.mapview.MapFrame and MultiHandler give it: newParcel is obtainParcel, callAndRecycle a one-way call that recycles the parcel. app.binder.BinderProxy is the class behind it.
package remote;

import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteProxy extends RemoteCall {
    Parcel newParcel();

    void callAndRecycle(Parcel data, int code) throws RemoteException;
}
