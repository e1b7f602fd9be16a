// Stands in for CameraX's SurfaceProcessorNode step that turns an output edge's surface into a SurfaceOutput, as app.misc.DispatchHolder kind 2 chains it; CameraX is not served.
package capture;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import cameracore.ConsumerSpec;

public final class ConsumerTask implements AsyncFunction<Object, Object> {
    public final SurfaceEdge edge;
    public final EdgeSource source;
    public final int format;
    public final ConsumerSpec spec;
    public final Object camera;

    public ConsumerTask(SurfaceEdge edge, EdgeSource source, int format, ConsumerSpec spec, Object camera) {
        this.edge = edge;
        this.source = source;
        this.format = format;
        this.spec = spec;
        this.camera = camera;
    }

    @Override
    public ListenableFuture<Object> apply(Object surface) {
        return Futures.immediateFailedFuture(new UnsupportedOperationException("CameraX is not served"));
    }
}
