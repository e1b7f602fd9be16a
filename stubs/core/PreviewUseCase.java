// Stands in for CameraX's Preview (CameraX is not served): the surface provider that would get the camera frames.
package core;

import android.os.Handler;
import android.os.Looper;

import androidx.camera.core.UseCase;

import java.util.concurrent.Executor;

import coreimpl.PreviewConfig;

public final class PreviewUseCase extends UseCase {
    /** Asked for a surface once the preview is bound to a camera. */
    public interface SurfaceProvider {
    }

    public static final Executor DEFAULT_SURFACE_EXECUTOR = new Handler(Looper.getMainLooper())::post;

    public final PreviewConfig config;
    public Executor surfaceExecutor;
    public SurfaceProvider surfaceProvider;

    public PreviewUseCase(PreviewConfig config) {
        this.config = config;
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }
}
