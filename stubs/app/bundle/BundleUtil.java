// Stands in for Google Maps' internal bundle helper (zzcb) that carries the map's own entries between the app's saved state and the map's.
package app.bundle;

import android.os.Bundle;
import android.os.Parcelable;

public final class BundleUtil {
    private static final String[] KEYS = {"MapOptions", "StreetViewPanoramaOptions", "camera", "position"};

    /** Copies the map's entries present in from into to. */
    public static void copyMapState(Bundle from, Bundle to) {
        if (from == null || to == null) {
            return;
        }
        // A bundle read back from a parcel must find the map's own classes.
        from.setClassLoader(BundleUtil.class.getClassLoader());
        for (String key : KEYS) {
            Parcelable value = from.getParcelable(key);
            if (value != null) {
                to.putParcelable(key, value);
            }
        }
    }
}
