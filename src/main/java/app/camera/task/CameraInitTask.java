/*
 * Resolves the camera provider, then passes each available camera's ID to
 * CameraUtil.inspectCamera. It then asks for the extensions manager asynchronously and schedules
 * CameraBindTask to run on the main thread once that future completes, handing on the provider and
 * the zoom ratio. Any exception ends the task silently, leaving the camera unbound with nothing
 * logged.
 */
package app.camera.task;

import androidx.camera.extensions.ExtensionsManager;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;

import com.google.android.gms.internal.auth.CameraInfoBridge;

import java.util.concurrent.Future;

import jp.garmerix.drgps.ui.camera.CameraActivity;

import camera2.CameraCharacteristicsHolder;

import core.CameraInfo;

import com.google.common.util.concurrent.ListenableFuture;
import futures.ChainedFuture;
import support.CameraUtil;
import text.StringUtil;

public final class CameraInitTask implements Runnable {
    public final CameraActivity activity;
    public final ListenableFuture future;
    public final float zoom;

    public CameraInitTask(CameraActivity cameraActivity, ChainedFuture future, float zoom) {
        this.activity = cameraActivity;
        this.future = future;
        this.zoom = zoom;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Future future = this.future;
        float zoom = this.zoom;
        int defaultMode = CameraActivity.DEFAULT_MODE;
        CameraActivity activity = this.activity;
        try {
            // Blocks the calling thread until the provider future completes.
            ProcessCameraProvider processCameraProvider = (ProcessCameraProvider) future.get();
            for (CameraInfo cameraInfo : processCameraProvider.getAvailableCameraInfos()) {
                CameraInfoBridge infoBridge = CameraInfoBridge.fromCameraInfo(cameraInfo);
                // The bridge's source info is required before its implementation is cast to read
                // the camera ID.
                StringUtil.requireValue(infoBridge.sourceInfo);
                CameraUtil.inspectCamera(activity, ((CameraCharacteristicsHolder) infoBridge.cameraInfoImpl).cameraId);
            }
            ListenableFuture extensionsFuture = ExtensionsManager.getInstanceAsync(activity.getApplicationContext(), processCameraProvider);
            // The main executor is needed because CameraBindTask checks it is on the main thread
            // before unbinding.
            extensionsFuture.addListener(new CameraBindTask(activity, extensionsFuture, processCameraProvider, zoom), ContextCompat.getMainExecutor(activity));
        } catch (Exception unused) {
        }
    }
}
