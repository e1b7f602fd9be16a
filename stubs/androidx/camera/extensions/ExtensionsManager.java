// Stands in for CameraX's ExtensionsManager (CameraX is not served): the stand-in camera has no vendor extensions, so the manager only holds its provider.
package androidx.camera.extensions;

import android.content.Context;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public final class ExtensionsManager {
    public final ProcessCameraProvider cameraProvider;

    public ExtensionsManager(ProcessCameraProvider cameraProvider) {
        this.cameraProvider = cameraProvider;
    }

    public static ListenableFuture<ExtensionsManager> getInstanceAsync(Context context, ProcessCameraProvider cameraProvider) {
        return Futures.immediateFuture(new ExtensionsManager(cameraProvider));
    }
}
