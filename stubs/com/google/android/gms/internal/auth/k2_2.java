// Stands in for play-services-auth's internal IAuthManagerService proxy (obtainParcel, send), as app.misc.DispatchHolder's auth call uses it.
package com.google.android.gms.internal.auth;

import android.os.Parcel;

public interface k2_2 {
    Parcel obtainParcel();

    void send(Parcel data, int code);
}
