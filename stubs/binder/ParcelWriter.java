// Stands in for play-services' internal parcel codec (zzc) as KeyDispatchHelper uses it: an interface written as its binder.
package binder;

import android.os.IInterface;
import android.os.Parcel;

public final class ParcelWriter {
    public static void writeBinder(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }
}
