// Stands in for CameraX camera2's ZoomControl (CameraX is not served): the zoom ratio of a bound camera, kept inside its range.
package coreimpl;

public final class ZoomController {
    public final float minZoomRatio;
    public final float maxZoomRatio;
    public float zoomRatio = 1.0f;

    public ZoomController(float minZoomRatio, float maxZoomRatio) {
        this.minZoomRatio = minZoomRatio;
        this.maxZoomRatio = maxZoomRatio;
    }

    public void setZoomRatio(float ratio) {
        if (ratio < minZoomRatio || ratio > maxZoomRatio) {
            throw new IllegalArgumentException("Requested zoomRatio " + ratio + " is not within valid range [" + minZoomRatio + " , " + maxZoomRatio + "]");
        }
        zoomRatio = ratio;
    }
}
