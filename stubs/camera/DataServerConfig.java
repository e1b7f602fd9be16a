// Stands in for CameraX's SurfaceProcessorNode output callback (a FutureCallback), as app.misc.DispatchHolder kind 2 attaches it; CameraX is not served.
package camera;

import com.google.common.util.concurrent.FutureCallback;

import capture.SurfaceEdge;

public final class DataServerConfig implements FutureCallback<Object> {
    public final Object node;
    public final int kind;
    public final SurfaceEdge edge;

    public DataServerConfig(Object node, int kind, SurfaceEdge edge) {
        this.node = node;
        this.kind = kind;
        this.edge = edge;
    }

    @Override
    public void onSuccess(Object result) {
        throw new UnsupportedOperationException("CameraX is not served");
    }

    @Override
    public void onFailure(Throwable t) {
    }
}
