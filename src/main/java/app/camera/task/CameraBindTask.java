/*
 * Binds the camera after the extensions-manager future resolves. It first clears every earlier
 * binding on the provider, then builds a preview use case, with HDR input when the camera supports
 * it. Depending on the activity's autoZoomEnabled flag it adds either a still-capture use case or
 * a recorder-backed video use case, and binds the preview plus that one use case to the activity's
 * lifecycle. It then connects the preview to the view finder, applies the zoom ratio given at
 * construction and refreshes the quality buttons. Results go into activity fields (previewView,
 * cameraConfig or cameraProvider, boundCamera) that the click listeners read later, and any
 * exception is logged and abandons the bind.
 */
package app.camera.task;

import android.os.Build;
import android.os.Trace;
import android.util.Log;

import androidx.camera.extensions.ExtensionsManager;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.android.gms.internal.auth.CameraInfoBridge;

import consumers.SpecConsumer;

import java.util.HashSet;

import jp.garmerix.drgps.ui.camera.CameraActivity;

import androidx.camera.video.Recorder;
import video.RecorderConfig;
import video.VideoCaptureDefaults;
import video.VideoCaptureUseCase;

import camera2.CameraStateCallback;
import camera2.EncoderFactoryImpl;

import core.DynamicRange;
import core.ImageCaptureDefaults;
import core.ImageCaptureUseCase;
import core.PreviewUseCase;

import coreimpl.CameraInfoWrapper;
import coreimpl.ImageCaptureConfig;
import coreimpl.ImageInputConfig;
import coreimpl.ImageOutputConfig;
import coreimpl.OptionsBundle;
import coreimpl.OutputSizeConfig;
import coreimpl.PreviewConfig;
import coreimpl.ZoomController;

import threads.Threads;

import checks.Configuration2;
import com.google.common.util.concurrent.ListenableFuture;
import config.UseCaseBuilder;
import resolution.AspectRatioStrategy;
import resolution.ResolutionSelector;
import spec.RecorderConfigBuilder;
import support.CameraUtil;
import videoconfig.VideoCaptureConfig;

public final class CameraBindTask implements Runnable {
    public final CameraActivity activity;
    public final ListenableFuture future;
    public final ProcessCameraProvider provider;
    /**
     * Zoom ratio applied once binding succeeds; CameraInitTask passes it through unchanged from
     * startCamera.
     */
    public final float zoom;

    public CameraBindTask(CameraActivity cameraActivity, ListenableFuture future, ProcessCameraProvider processCameraProvider, float zoom) {
        this.activity = cameraActivity;
        this.future = future;
        this.provider = processCameraProvider;
        this.zoom = zoom;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ListenableFuture listenableFuture = this.future;
        ProcessCameraProvider processCameraProvider = this.provider;
        float zoom = this.zoom;
        int defaultMode = CameraActivity.DEFAULT_MODE;
        CameraActivity cameraActivity = this.activity;
        try {
            // CameraInitTask registers this task as a listener on this same future, so by the time
            // run executes the future has completed and get returns at once; the manager itself is
            // not used further.
            ExtensionsManager extensionsManager = (ExtensionsManager) listenableFuture.get();
            CameraInfoWrapper cameraInfo = processCameraProvider.getCameraInfo(cameraActivity.cameraSelector);
            processCameraProvider.getAvailableCameraInfos().size();
            // The activity is the lifecycle owner for the camera-state observer, so observation is
            // tied to the activity's lifecycle.
            cameraInfo.cameraInfo.getCameraState().observe(cameraActivity, new CameraStateCallback(19, cameraActivity));
            boolean hdrSupported = CameraUtil.supportsHdr(cameraInfo);
            // Unbinding must happen before any new use case is bound, or the new preview and
            // capture use cases would compete with stale ones; the finally block keeps the trace
            // section balanced even if unbinding throws.
            Trace.beginSection(Configuration2.traceSectionName("CX:unbindAll"));
            try {
                // Unbinding is only allowed on the main thread, which is why CameraInitTask
                // schedules this task on the main executor.
                Threads.checkMainThread();
                ProcessCameraProvider.setCameraOperatingMode(processCameraProvider, 0);
                processCameraProvider.mLifecycleCameraRepository.unbindAll();
            } finally {
                Trace.endSection();
            }
            UseCaseBuilder previewBuilder = new UseCaseBuilder(4);
            if (hdrSupported) {
                DynamicRange dynamicRange = DynamicRange.HDR_UNSPECIFIED;
                previewBuilder.getMutableConfig().insertOption(ImageInputConfig.OPTION_INPUT_DYNAMIC_RANGE, dynamicRange);
            }
            // The builder's mutable options are frozen into a bundle here, so options inserted
            // after this line would not reach the preview.
            PreviewConfig previewConfig = new PreviewConfig(OptionsBundle.from(previewBuilder.mutableConfig));
            ImageOutputConfig.validateConfig(previewConfig);
            PreviewUseCase preview = new PreviewUseCase(previewConfig);
            preview.surfaceExecutor = PreviewUseCase.DEFAULT_SURFACE_EXECUTOR;
            cameraActivity.previewView = preview;
            // True means photo mode, as set by ModeToggleListener action 0; false means video
            // mode.
            if (cameraActivity.autoZoomEnabled) {
                UseCaseBuilder captureBuilder = new UseCaseBuilder(3);
                AspectRatioStrategy aspectRatioStrategy = AspectRatioStrategy.DEFAULT_STRATEGY;
                ResolutionSelector resolutionSelector = new ResolutionSelector(aspectRatioStrategy, null, 1);
                captureBuilder.getMutableConfig().insertOption(OutputSizeConfig.OPTION_RESOLUTION_SELECTOR, resolutionSelector);
                captureBuilder.getMutableConfig().insertOption(ImageCaptureConfig.OPTION_CAPTURE_MODE, 0);
                ImageCaptureDefaults imageCaptureDefaults = ImageCaptureUseCase.DEFAULT_CONFIG;
                // Format 0 is always offered; format 1 is added only when the camera lists format
                // 4101. For example, a camera whose supported formats include 4101 gets output
                // format 1, and any other camera keeps the builder's default because no option is
                // inserted.
                HashSet<Integer> outputFormats = new HashSet<>();
                outputFormats.add(0);
                // 4101 is the format code checked for the alternate output format
                if (cameraInfo.getSupportedOutputFormats().contains(4101)) {
                    outputFormats.add(1);
                }
                if (outputFormats.contains(1)) {
                    captureBuilder.getMutableConfig().insertOption(ImageCaptureConfig.OPTION_OUTPUT_FORMAT, 1);
                }
                // The built still-capture use case is stored in cameraConfig, which
                // ControlClickListener later calls takePicture on.
                cameraActivity.cameraConfig = captureBuilder.build();
            } else {
                EncoderFactoryImpl encoderFactory = Recorder.DEFAULT_ENCODER_FACTORY;
                RecorderConfigBuilder builder = RecorderConfig.builder();
                // The quality comes from qualityIndex as last set by ResolutionChangeListener, so
                // a radio change only takes effect on the next bind.
                CameraInfoBridge qualitySelector = CameraInfoBridge.fromQuality(cameraActivity.qualityIndex);
                builder.configureVideo(new SpecConsumer(2, qualitySelector));
                Recorder recorder = new Recorder(null, builder.build(), 0, encoderFactory, encoderFactory);
                VideoCaptureDefaults videoCaptureDefaults = VideoCaptureUseCase.DEFAULT_CONFIG;
                UseCaseBuilder videoBuilder = new UseCaseBuilder(recorder);
                // The video use case is stored in cameraProvider; ControlClickListener takes its
                // recorder from there to start recordings.
                cameraActivity.cameraProvider = new VideoCaptureUseCase(new VideoCaptureConfig(OptionsBundle.from(videoBuilder.mutableConfig)));
            }
            // Only one capture use case is bound next to the preview; the field for the other mode
            // keeps whatever it held from an earlier bind.
            cameraActivity.boundCamera = processCameraProvider.bindToLifecycle(cameraActivity, cameraActivity.cameraSelector, cameraActivity.previewView, cameraActivity.autoZoomEnabled ? cameraActivity.cameraConfig : cameraActivity.cameraProvider);
            // Stabilization is attempted only on API level 33 and above.
            if (Build.VERSION.SDK_INT >= 33) {
                CameraActivity.enableVideoStabilization(cameraActivity.boundCamera);
            }
            // The surface provider is attached after binding, so the preview only starts drawing
            // once the camera is bound.
            cameraActivity.previewView.setSurfaceProvider(cameraActivity.viewFinder.getSurfaceProvider());
            ZoomController zoomController = cameraActivity.boundCamera.mCameraUseCaseAdapter.zoomControl;
            // The zoom step is skipped when the bound camera exposes no zoom control.
            if (zoomController != null) {
                zoomController.setZoomRatio(zoom);
            }
            cameraActivity.updateQualityButtons();
        } catch (Exception e) {
            Log.e("CameraBindTask", "Camera binding failed", e);
        }
    }
}
