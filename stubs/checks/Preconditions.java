// Stands in for play-services' Preconditions (checkNotNull) as R8 merged it with BitmapDescriptorFactory's static delegate, which KeyDispatchHelper.initRenderer (MapsInitializer) sets and app.waypoint.TrackMapFragment reads.
package checks;

import binder.DescriptorDelegate;

public final class Preconditions {
    public static DescriptorDelegate descriptorDelegate;

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
