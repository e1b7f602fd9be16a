// Stands in for CameraX's ImageCapture (CameraX is not served). Bound to the stand-in camera, a capture writes one solid grey 640x480 frame (the 4:3 of the default aspect ratio strategy) as a JPEG to the output file, then reports it saved on the given executor; an unbound one fails as CameraX fails it.
package core;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.camera.core.UseCase;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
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
            return;
        }
        Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        try (OutputStream out = new FileOutputStream(outputFileOptions.file)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            executor.execute(() -> callback.onError(e));
            return;
        }
        executor.execute(() -> callback.onImageSaved(outputFileOptions));
    }
}
