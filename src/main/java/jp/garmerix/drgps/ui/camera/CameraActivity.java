package jp.garmerix.drgps.ui.camera;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.lifecycle.LifecycleCamera;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

import app.camera.task.CameraInitTask;
import app.camera.task.ControlClickListener;
import app.camera.task.DeviceOrientationListener;
import app.camera.task.ModeToggleListener;
import app.camera.task.ResolutionChangeListener;
import app.camera.task.StateObserver;
import app.camera.task.TaskRunnable;
import app.gnss.GpsFix;
import app.ui2.ServiceConnectionHandler;
import core.ImageCaptureUseCase;
import core.PreviewUseCase;
import futures.ChainedFuture;
import jp.garmerix.drgps.DrGPSLocationService;
import jp.garmerix.drgps.myzox.R;
import video.ActiveRecording;
import video.VideoCaptureUseCase;
import video.VideoQuality;

/**
 * Camera screen for photos and videos taken beside the receiver: the preview, a shutter button,
 * photo/video mode, three zoom buttons, the video quality and the camera offset dialog, and the
 * receiver's fix type, which turns back to "Unknown" 3 s after the last fix. The listeners in
 * app.camera.task do the work; CameraInitTask and CameraBindTask bind the camera.
 */
public class CameraActivity extends AppCompatActivity {
    public static final int DEFAULT_MODE = 0;
    public static final int PERMISSION_REQUEST = 10;
    /**
     * Both are asked for, but only CAMERA decides whether the camera starts, here and after the
     * request.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /**
     * hideTask is posted here, so it runs on the main thread and may touch gnssText.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Shows "Unknown" on gnssText; StateObserver posts it 3 s after each fix. */
    public final TaskRunnable hideTask = new TaskRunnable(0, this);
    /** Observes the service's fixes (kind 0) and its message headers (kind 1). */
    public final StateObserver photoModeListener = new StateObserver(this, 0);
    public final StateObserver videoModeListener = new StateObserver(this, 1);
    public final ServiceConnectionHandler connection = new ServiceConnectionHandler(this, 3);
    public final CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

    public DrGPSLocationService locationService;
    /** The last fix shown; a photo is geotagged with it. */
    public GpsFix gpsListener;
    /** Photo mode (true) or video mode. */
    public boolean autoZoomEnabled = true;
    /**
     * Kept so a bind after the permission grant reuses the last zoom.
     */
    public float zoomRatio = 1.0f;
    public VideoQuality qualityIndex = VideoQuality.FHD;
    /** Device rotation in degrees: 0, 90, 180 or 270. */
    public int deviceRotation;
    public boolean recordingActive;

    public PreviewUseCase previewView;
    /** The still capture use case of photo mode. */
    public ImageCaptureUseCase cameraConfig;
    /** The video capture use case of video mode. */
    public VideoCaptureUseCase cameraProvider;
    public LifecycleCamera boundCamera;
    /** The running video recording. */
    public ActiveRecording imageCaptureConfig;

    public PreviewView viewFinder;
    public TextView gnssText;
    public Button captureButton;
    public Button ggaButton;
    public RadioGroup qualityGroup;
    public MediaPlayer shutterPlayer;
    public ToneGenerator toneGenerator;
    public DeviceOrientationListener orientationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        viewFinder = findViewById(R.id.viewFinder);
        gnssText = findViewById(R.id.gnssText);
        captureButton = findViewById(R.id.captureButton);
        ggaButton = findViewById(R.id.ggaButton);
        qualityGroup = findViewById(R.id.qualityGroup);
        Button photoButton = findViewById(R.id.photoButton);
        Button videoButton = findViewById(R.id.videoButton);
        photoButton.setOnClickListener(new ModeToggleListener(this, photoButton, videoButton, 0));
        videoButton.setOnClickListener(new ModeToggleListener(this, photoButton, videoButton, 1));
        // The number picks the action of each button, so it must stay paired with the view it is
        // set on.
        ggaButton.setOnClickListener(new ControlClickListener(this, 0));
        findViewById(R.id.offsetButton).setOnClickListener(new ControlClickListener(this, 1));
        captureButton.setOnClickListener(new ControlClickListener(this, 2));
        findViewById(R.id.zoomDefaultButton).setOnClickListener(new ControlClickListener(this, 3));
        findViewById(R.id.zoom1Button).setOnClickListener(new ControlClickListener(this, 4));
        findViewById(R.id.zoom2Button).setOnClickListener(new ControlClickListener(this, 5));
        qualityGroup.setOnCheckedChangeListener(new ResolutionChangeListener(this));
        // Photo mode first: the quality choices and the GGA button belong to video mode.
        photoButton.setSelected(true);
        qualityGroup.setVisibility(View.GONE);
        ggaButton.setVisibility(View.GONE);
        ggaButton.setTextColor(0xFFC0C0C0);
        // The change listener is already set, so if the layout checks another button, this check
        // runs ResolutionChangeListener.
        updateQualityButtons();

        // Enabled only between onResume and onPause.
        orientationListener = new DeviceOrientationListener(this, this);
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        // The system camera click; null where the device has none, and then no sound is played.
        shutterPlayer = MediaPlayer.create(this, Uri.fromFile(new File("/system/media/audio/ui/camera_click.ogg")));
        // BIND_AUTO_CREATE starts the service if it is not running; onDestroy unbinds it.
        bindService(new Intent(this, DrGPSLocationService.class), connection, Context.BIND_AUTO_CREATE);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera(zoomRatio);
        } else {
            // The answer arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission is checked again instead of reading grantResults, so a denial or a
        // cancelled dialog with empty results leaves the camera unbound.
        if (requestCode == PERMISSION_REQUEST && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera(zoomRatio);
        }
    }

    /** Binds the camera again at zoom, in the current mode and video quality. */
    public final void startCamera(float zoom) {
        // Stored before the asynchronous bind, so a later rebind sees the new zoom.
        zoomRatio = zoom;
        ChainedFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(this);
        // The main executor runs CameraInitTask on the UI thread once the provider is ready.
        future.addListener(new CameraInitTask(this, future, zoom), ContextCompat.getMainExecutor(this));
    }

    /** Preview stabilisation (API 33 and later). */
    public static void enableVideoStabilization(LifecycleCamera camera) {
        camera.mCameraUseCaseAdapter.previewStabilization = true;
    }

    /** Checks the quality button of the quality the camera was bound with. */
    public final void updateQualityButtons() {
        // Any quality other than UHD and HD checks the FHD button.
        int id = qualityIndex == VideoQuality.UHD ? R.id.radioUHD : (qualityIndex == VideoQuality.HD ? R.id.radioHD : R.id.radioFHD);
        // Checking only on a change keeps ResolutionChangeListener from firing for the button
        // already checked.
        if (qualityGroup.getCheckedRadioButtonId() != id) {
            qualityGroup.check(id);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        orientationListener.enable();
    }

    @Override
    protected void onPause() {
        // Stopped before the activity pauses, so no rotation arrives while it is in the
        // background.
        orientationListener.disable();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removed first, so a pending "Unknown" cannot touch the views after the activity is gone.
        mainHandler.removeCallbacks(hideTask);
        unbindService(connection);
        toneGenerator.release();
        // Null when the click sound could not be loaded.
        if (shutterPlayer != null) {
            shutterPlayer.release();
        }
        super.onDestroy();
    }
}
