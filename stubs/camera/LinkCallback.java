// Stands in for CameraX's SurfaceProcessorNode edge-reset listener, as app.misc.DispatchHolder kind 2 sets it on each output edge.
package camera;

import java.util.Map;

import capture.SurfaceEdge;

public final class LinkCallback implements Runnable {
    public final Object node;
    public final SurfaceEdge inputEdge;
    public final Map.Entry output;
    public final int kind;

    public LinkCallback(Object node, SurfaceEdge inputEdge, Map.Entry output, int kind) {
        this.node = node;
        this.inputEdge = inputEdge;
        this.output = output;
        this.kind = kind;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("CameraX is not served");
    }
}
