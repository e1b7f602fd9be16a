// Stands in for Google Maps' RuntimeRemoteException (Maps is not served), thrown by app.misc.DispatchHolder kind 13 when a map binder call fails.
package androidx.fragment.app;

import android.os.RemoteException;

public final class w_2 extends RuntimeException {
    public w_2(RemoteException cause) {
        super(cause);
    }
}
