// Stands in for Google Maps' RuntimeRemoteException (Maps is not served): a failed map binder call, rethrown unchecked. androidx.fragment.app.w_2 is the same class under its R8 name.
package com.google.android.gms.maps.model;

import android.os.RemoteException;

public final class RuntimeRemoteException extends RuntimeException {
    public RuntimeRemoteException(RemoteException e) {
        super(e);
    }
}
