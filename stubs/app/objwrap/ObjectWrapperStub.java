// Stands in for play-services' IObjectWrapper.Stub: a binder that is its own wrapper, and asInterface for a wrapper read from a parcel.
package app.objwrap;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class ObjectWrapperStub extends Binder implements ObjectWrapperHandle {
    protected ObjectWrapperStub() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public static ObjectWrapperHandle asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof ObjectWrapperHandle) {
            return (ObjectWrapperHandle) local;
        }
        return () -> binder;
    }
}
