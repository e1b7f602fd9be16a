// Stands in for CameraX's SurfaceProcessorNode edge-close listener over its outputs, as app.misc.DispatchHolder kind 2 registers it.
package capture;

public final class OutputRefresh implements Runnable {
    public final int kind;
    public final OutputMap outputs;

    public OutputRefresh(int kind, OutputMap outputs) {
        this.kind = kind;
        this.outputs = outputs;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("CameraX is not served");
    }
}
