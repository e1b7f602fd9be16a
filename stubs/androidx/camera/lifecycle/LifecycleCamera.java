// Stands in for CameraX's LifecycleCamera (CameraX is not served): the camera bindToLifecycle returns.
package androidx.camera.lifecycle;

import androidx.camera.core.internal.CameraUseCaseAdapter;

public final class LifecycleCamera {
    public final CameraUseCaseAdapter mCameraUseCaseAdapter;

    public LifecycleCamera(CameraUseCaseAdapter cameraUseCaseAdapter) {
        this.mCameraUseCaseAdapter = cameraUseCaseAdapter;
    }
}
