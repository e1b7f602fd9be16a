// Stands in for CameraX's internal SurfaceEdge (androidx.camera.core.processing), held by app.camera.capture.SurfaceInputConfig for app.misc.DispatchHolder kind 2.
package capture;

public class SurfaceEdge {
}
