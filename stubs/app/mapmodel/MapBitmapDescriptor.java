// Stands in for Google Maps' BitmapDescriptor (Maps is not served): the wrapped image a factory made.
package app.mapmodel;

import app.objwrap.ObjectWrapperHandle;

public final class MapBitmapDescriptor {
    public final ObjectWrapperHandle wrapper;

    public MapBitmapDescriptor(ObjectWrapperHandle wrapper) {
        if (wrapper == null) {
            throw new NullPointerException("null reference");
        }
        this.wrapper = wrapper;
    }
}
