// Stands in for CameraX's StreamSpec (resolution, toBuilder), as app.misc.DispatchHolder kind 2 derives output specs.
package core;

import android.util.Size;

public final class StreamSpec {
    public final Size resolution;

    public StreamSpec(Size resolution) {
        this.resolution = resolution;
    }

    public StreamSpecBuilder toBuilder() {
        StreamSpecBuilder builder = new StreamSpecBuilder();
        builder.resolution = this.resolution;
        return builder;
    }
}
