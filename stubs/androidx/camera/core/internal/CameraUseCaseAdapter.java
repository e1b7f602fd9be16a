// Stands in for CameraX's CameraUseCaseAdapter (CameraX is not served): the zoom control and stabilisation of a bound camera.
package androidx.camera.core.internal;

import coreimpl.ZoomController;

public final class CameraUseCaseAdapter {
    public final ZoomController zoomControl;
    public boolean previewStabilization;

    public CameraUseCaseAdapter(ZoomController zoomControl) {
        this.zoomControl = zoomControl;
    }
}
