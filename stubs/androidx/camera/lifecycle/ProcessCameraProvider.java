// Stands in for CameraX's ProcessCameraProvider (CameraX is not served): this host has no camera, so it lists none, and asking for one or binding to one fails as CameraX does when no camera is available.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import core.CameraInfo;
import coreimpl.CameraInfoWrapper;
import futures.ChainedFuture;

public final class ProcessCameraProvider {
    /** The cameras bound to a lifecycle. */
    public static final class LifecycleCameraRepository {
        public final List<LifecycleCamera> cameras = new ArrayList<>();

        public void unbindAll() {
            cameras.clear();
        }
    }

    public static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    public final LifecycleCameraRepository mLifecycleCameraRepository = new LifecycleCameraRepository();
    public int cameraOperatingMode;

    public static ChainedFuture<ProcessCameraProvider> getInstance(Context context) {
        return new ChainedFuture<>(Futures.immediateFuture(INSTANCE));
    }

    public static void setCameraOperatingMode(ProcessCameraProvider provider, int mode) {
        provider.cameraOperatingMode = mode;
    }

    public List<CameraInfo> getAvailableCameraInfos() {
        return Collections.emptyList();
    }

    public CameraInfoWrapper getCameraInfo(CameraSelector cameraSelector) {
        throw new IllegalArgumentException("No available camera can be found");
    }

    public LifecycleCamera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
        throw new IllegalArgumentException("Provided camera selector unable to resolve a camera for the given use case");
    }
}
