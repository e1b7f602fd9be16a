// Stands in for CameraX's SurfaceProcessorInternal, as app.misc.DispatchHolder kind 2 holds it.
package capture;

public interface SurfaceProcessor {
    void submit(Object surfaceRequest);

    void release();
}
