// Stands in for CameraX's ProcessCameraProvider (CameraX is not served): one back camera ("0", JPEG stills, SDR, zoom 1.0-10.0). It lists it, answers getCameraInfo for the back lens, binds the use cases it is given to it until unbindAll or the end of the lifecycle, and fails as CameraX does for a lens it lacks.
package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.ImageFormat;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.camera.core.internal.CameraUseCaseAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import camera2.CameraCharacteristicsHolder;
import core.CameraInfo;
import core.DynamicRange;
import coreimpl.CameraInfoWrapper;
import coreimpl.ZoomController;
import futures.ChainedFuture;

public final class ProcessCameraProvider {
    /** The cameras bound to a lifecycle. */
    public static final class LifecycleCameraRepository {
        public final List<LifecycleCamera> cameras = new ArrayList<>();

        public void unbindAll() {
            for (LifecycleCamera camera : cameras) {
                camera.unbindAll();
            }
            cameras.clear();
        }
    }

    public static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    public final LifecycleCameraRepository mLifecycleCameraRepository = new LifecycleCameraRepository();
    public final CameraInfoWrapper backCamera = new CameraInfoWrapper(new CameraCharacteristicsHolder("0"),
            Collections.singleton(ImageFormat.JPEG), Collections.singleton(DynamicRange.SDR));
    public int cameraOperatingMode;

    public static ChainedFuture<ProcessCameraProvider> getInstance(Context context) {
        return new ChainedFuture<>(Futures.immediateFuture(INSTANCE));
    }

    public static void setCameraOperatingMode(ProcessCameraProvider provider, int mode) {
        provider.cameraOperatingMode = mode;
    }

    public List<CameraInfo> getAvailableCameraInfos() {
        return Collections.singletonList(backCamera.cameraInfo);
    }

    public CameraInfoWrapper getCameraInfo(CameraSelector cameraSelector) {
        if (cameraSelector.lensFacing != CameraSelector.LENS_FACING_BACK) {
            throw new IllegalArgumentException("No available camera can be found");
        }
        return backCamera;
    }

    public LifecycleCamera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
        getCameraInfo(cameraSelector);
        // Each call makes a new camera with its own zoom, where CameraX reuses one per lifecycle
        // owner and camera.
        LifecycleCamera camera = new LifecycleCamera(new CameraUseCaseAdapter(new ZoomController(1.0f, 10.0f)));
        for (UseCase useCase : useCases) {
            // A use case bound elsewhere is rebound without error; CameraX throws for one bound to
            // another lifecycle.
            camera.bind(useCase);
        }
        mLifecycleCameraRepository.cameras.add(camera);
        lifecycleOwner.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                camera.unbindAll();
                mLifecycleCameraRepository.cameras.remove(camera);
            }
        });
        return camera;
    }
}
