// Stands in for CameraX camera2's internal ZoomImpl interface (CameraX is not served) that app.misc.DispatchHolder kind 1 implements.
package camera;

import android.hardware.camera2.TotalCaptureResult;

import concurrent.CaptureSession;
import request.RequestBuilder;

public interface CameraController {
    float getMinZoomRatio();

    float getMaxZoomRatio();

    void setZoomRatio(float zoomRatio, CaptureSession session);

    void onCaptureCompleted(TotalCaptureResult result);

    void applyCropRegion(RequestBuilder builder);

    void onCameraClosed();
}
