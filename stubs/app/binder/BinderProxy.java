// Stands in for the play-services binder proxy base (zza) that the Maps client proxies extend: a parcel with the interface token, then a call to the remote binder by transaction code. remote.RemoteProxy and remote.RemoteCall are the names other files give the same calls.
package app.binder;

import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import remote.RemoteProxy;

public interface BinderProxy extends IInterface, RemoteProxy {
    /** The remote interface name written first into every call. */
    String interfaceDescriptor();

    default Parcel obtainData() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(interfaceDescriptor());
        return data;
    }

    /** A call whose reply is read: the reply comes back positioned after the exception header. */
    default Parcel transact(Parcel data, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            asBinder().transact(code, data, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }

    /** A call without a result; both parcels are recycled. */
    default void transactOneway(Parcel data, int code) throws RemoteException {
        transact(data, code).recycle();
    }

    @Override
    default Parcel obtainParcel() {
        return obtainData();
    }

    @Override
    default Parcel newParcel() {
        return obtainData();
    }

    @Override
    default void callAndRecycle(Parcel data, int code) throws RemoteException {
        transactOneway(data, code);
    }
}
