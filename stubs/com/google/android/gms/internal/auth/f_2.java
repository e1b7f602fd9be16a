// Stands in for play-services-auth's internal parcel helper (a = class-loading marker, b = write a nullable Parcelable), as app.misc.DispatchHolder's auth call uses it.
package com.google.android.gms.internal.auth;

import android.os.Parcel;
import android.os.Parcelable;

public final class f_2 {
    public static int a;

    public static void b(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }
}
