// Stands in for CameraX's StreamSpec.Builder, as app.misc.DispatchHolder kind 2 uses it.
package core;

import android.util.Size;

public final class StreamSpecBuilder {
    public Size resolution;

    public StreamSpec build() {
        return new StreamSpec(this.resolution);
    }
}
