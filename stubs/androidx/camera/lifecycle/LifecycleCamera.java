// Stands in for CameraX's LifecycleCamera (CameraX is not served): the camera bindToLifecycle returns, with the use cases bound to it.
package androidx.camera.lifecycle;

import androidx.camera.core.UseCase;
import androidx.camera.core.internal.CameraUseCaseAdapter;

import java.util.ArrayList;
import java.util.List;

public final class LifecycleCamera {
    public final CameraUseCaseAdapter mCameraUseCaseAdapter;
    public final List<UseCase> useCases = new ArrayList<>();

    public LifecycleCamera(CameraUseCaseAdapter cameraUseCaseAdapter) {
        this.mCameraUseCaseAdapter = cameraUseCaseAdapter;
    }

    public void bind(UseCase useCase) {
        useCases.add(useCase);
        useCase.setBoundCamera(this);
    }

    public void unbindAll() {
        for (UseCase useCase : useCases) {
            useCase.setBoundCamera(null);
        }
        useCases.clear();
    }
}
