// Stands in for CameraX's ImageCapture (CameraX is not served). No camera can be bound here, so a capture fails as CameraX fails one on an unbound use case.
package core;

import androidx.camera.core.UseCase;

import java.util.concurrent.Executor;

import coreimpl.OptionsBundle;

public final class ImageCaptureUseCase extends UseCase {
    public static final ImageCaptureDefaults DEFAULT_CONFIG = new ImageCaptureDefaults();

    /** The result of takePicture. */
    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileOptions outputFileOptions);

        void onError(Exception exception);
    }

    public final OptionsBundle config;

    public ImageCaptureUseCase(OptionsBundle config) {
        this.config = config;
    }

    public void takePicture(OutputFileOptions outputFileOptions, Executor executor, OnImageSavedCallback callback) {
        if (boundCamera == null) {
            executor.execute(() -> callback.onError(new IllegalStateException("Not bound to a valid Camera [" + this + "]")));
        }
    }
}
