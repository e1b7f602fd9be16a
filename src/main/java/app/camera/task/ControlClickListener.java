/*
 * One click-listener class serves several camera-screen controls, with behaviour picked by the
 * action index given at construction. Action 0 toggles the GGA button and action 1 opens a
 * camera-offset dialog backed by default shared preferences. Action 2 is the shutter: in photo
 * mode it takes a picture, and in video mode it starts or stops a MediaStore recording. Actions 3,
 * 4 and any higher value restart the camera at different zoom ratios. The shutter uses use cases
 * that CameraBindTask stored on the activity, and starting a recording drives the recorder's state
 * machine directly under the recorder's lock.
 */
package app.camera.task;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.ContextUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executor;

import jp.garmerix.drgps.myzox.R;
import jp.garmerix.drgps.ui.camera.CameraActivity;

import video.RecorderState;
import androidx.camera.video.Recorder;
import video.ActiveRecording;
import video.PendingRecording;
import video.MediaStoreOutputOptions;
import video.OutputOptionsHolder;
import video.RecorderStartTask;
import video.RecorderConfig;

import app.work.DispatchTask;

import core.PrefsReader;
import core.OutputFileOptions;

import checks.Configuration2;
import events.RecordingListener;
import app.util3.SettingsUtil;
import support.CameraUtil;

public final class ControlClickListener implements View.OnClickListener {
    public final CameraActivity activity;
    public final int action;

    public ControlClickListener(CameraActivity cameraActivity, int action) {
        this.action = action;
        this.activity = cameraActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        CameraActivity cameraActivity = this.activity;
        switch (this.action) {
            case 0:
                // XOR with true flips the selection; selected text is white (ARGB -1) and
                // unselected text is light gray (0xFFC0C0C0).
                boolean selected = cameraActivity.ggaButton.isSelected() ^ true;
                cameraActivity.ggaButton.setSelected(selected);
                cameraActivity.ggaButton.setTextColor(selected ? -1 : -4144960);
                return;
            case 1: {
                int defaultMode = CameraActivity.DEFAULT_MODE;
                View dialogView = LayoutInflater.from(cameraActivity).inflate(R.layout.camera_offset_diaog, null, false);
                EditText editText = (EditText) dialogView.findViewById(R.id.input_x);
                EditText editText2 = (EditText) dialogView.findViewById(R.id.input_y);
                EditText editText3 = (EditText) dialogView.findViewById(R.id.input_z);
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(cameraActivity);
                // Each field shows the stored offset, or 0.0 when none is saved; values are
                // written back only by CameraOffsetListener on OK, and cancel discards edits.
                editText.setText(String.valueOf(sharedPreferences.getFloat("camera_offset_x", 0.0f)));
                editText2.setText(String.valueOf(sharedPreferences.getFloat("camera_offset_y", 0.0f)));
                editText3.setText(String.valueOf(sharedPreferences.getFloat("camera_offset_z", 0.0f)));
                AlertDialog.Builder builder = new AlertDialog.Builder(cameraActivity);
                builder.setTitle(R.string.camera_offset_settings).setView(dialogView).setPositiveButton(android.R.string.ok, new CameraOffsetListener(editText, editText2, editText3, sharedPreferences)).setNegativeButton(android.R.string.cancel, null);
                builder.create().show();
                return;
            }
            case 2:
                if (cameraActivity.autoZoomEnabled) {
                    // The file name has one-second resolution, so two photos taken within the same
                    // second get the same name.
                    File file = new File(SettingsUtil.getGeoWalkerDirectory(), "POS_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
                    OutputFileOptions outputFileOptions = new OutputFileOptions(file, null, null, null, null, null);
                    cameraActivity.captureButton.setSelected(true);
                    // The capture button is marked selected right away, and a DispatchTask is
                    // posted to the main looper after 200 ms.
                    new Handler(Looper.getMainLooper()).postDelayed(new DispatchTask(12, cameraActivity), 200L);
                    MediaPlayer mediaPlayer = cameraActivity.shutterPlayer;
                    // With no shutter player the photo is taken without sound.
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                    // The result is delivered on the main thread to CameraFile, which is given the
                    // same target file.
                    cameraActivity.cameraConfig.takePicture(outputFileOptions, ContextCompat.getMainExecutor(cameraActivity), new CameraFile(cameraActivity, file));
                    return;
                }
                // recordingActive false means this press starts a recording; otherwise it stops
                // the current one.
                if (!cameraActivity.recordingActive) {
                    cameraActivity.toneGenerator.startTone(93, 150);
                    String fileName = "VDO_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
                    ContentValues contentValues = new ContentValues();
                    // The display name drops the extension, so the MIME type is given separately.
                    contentValues.put("_display_name", fileName.replace(".mp4", ""));
                    contentValues.put("mime_type", "video/mp4");
                    // Videos go under DCIM/GeoWalker.
                    contentValues.put("relative_path", Environment.DIRECTORY_DCIM + "/GeoWalker");
                    ContentResolver contentResolver = cameraActivity.getContentResolver();
                    Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    Long fileSizeLimit = 0L;
                    Long durationLimit = 0L;
                    Configuration2.requireNotNull(contentResolver, "Content resolver can't be null.");
                    Configuration2.requireNotNull(uri, "Collection Uri can't be null.");
                    if (OutputOptionsHolder.EMPTY_CONTENT_VALUES == null) {
                        throw new NullPointerException("Null contentValues");
                    }
                    String missing = "";
                    if (fileSizeLimit == null) {
                        missing = " fileSizeLimit";
                    }
                    if (durationLimit == null) {
                        missing = missing.concat(" durationLimitMillis");
                    }
                    if (!missing.isEmpty()) {
                        throw new IllegalStateException("Missing required properties:".concat(missing));
                    }
                    // Both limits are passed as 0.
                    MediaStoreOutputOptions mediaStoreOutputOptions = new MediaStoreOutputOptions(fileSizeLimit.longValue(), durationLimit.longValue(), contentResolver, uri, contentValues);
                    OutputOptionsHolder outputOptionsHolder = new OutputOptionsHolder(mediaStoreOutputOptions);
                    // The recorder comes from the video use case that CameraBindTask bound in
                    // video mode.
                    Recorder recorder = (Recorder) cameraActivity.cameraProvider.getRecorder();
                    Context appContext = ContextUtil.persistentContext(cameraActivity);
                    // Without the microphone permission recording is refused rather than silently
                    // dropping audio.
                    if (ContextCompat.checkSelfPermission(appContext, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_DENIED) {
                        // Returning here leaves recordingActive false and the button unchanged,
                        // even though the start tone has already played.
                        return;
                    }
                    Configuration2.check("The Recorder this recording is associated to doesn't support audio.", ((RecorderConfig) Recorder.getRecordingConfig(recorder.encoderProfiles)).audio.bitrate != 0);
                    String[] statusHolder = {""};
                    Executor mainExecutor = ContextCompat.getMainExecutor(cameraActivity);
                    RecordingListener recordingListener = new RecordingListener(cameraActivity, 5, statusHolder);
                    Configuration2.requireNotNull(mainExecutor, "Listener Executor can't be null.");
                    long recordingId;
                    IOException startError = null;
                    int errorCode = 0;
                    PendingRecording existingRecording = null;
                    // The lock makes the ID increment, the state read and the state change one
                    // step, so two concurrent starts cannot get the same ID or both see an idle
                    // recorder.
                    synchronized (recorder.lock) {
                        // The counter advances on every attempt, including failed ones; a counter
                        // at 4 gives this recording ID 5.
                        recordingId = recorder.recordingIdCounter + 1;
                        recorder.recordingIdCounter = recordingId;
                        int stateOrdinal = recorder.state.ordinal();
                        // Branches depend on RecorderState's declaration order; ordinals 0, 3, 6,
                        // 7 and 8 accept a new recording, so reordering that enum changes which
                        // states can start one.
                        if (stateOrdinal == 0 || stateOrdinal == 3 || stateOrdinal == 6 || stateOrdinal == 7 || stateOrdinal == 8) {
                            RecorderState idlingState = RecorderState.IDLING;
                            RecorderState recorderState = recorder.state;
                            if (recorderState == idlingState) {
                                // In the idle state, neither a pending nor an active recording may
                                // exist yet.
                                Configuration2.check("Expected recorder to be idle but a recording is either pending or in progress.", recorder.activeRecording == null && recorder.pendingRecording == null);
                            }
                            try {
                                PendingRecording pendingRecording = new PendingRecording(outputOptionsHolder, mainExecutor, recordingListener, true, false, recordingId);
                                // init can throw IOException; it is kept as error code 5 and
                                // handled after the lock is released, not rethrown.
                                pendingRecording.init(appContext);
                                recorder.pendingRecording = pendingRecording;
                                RecorderState currentState = recorder.state;
                                // From idle a start task with argument 0 is queued, and from ERROR
                                // one with argument 1; any other accepted state only switches to
                                // pending and queues nothing.
                                if (currentState == idlingState) {
                                    recorder.setState(RecorderState.PENDING_RECORDING);
                                    recorder.executor.execute(new RecorderStartTask(recorder, 0));
                                } else if (currentState == RecorderState.ERROR) {
                                    recorder.setState(RecorderState.PENDING_RECORDING);
                                    recorder.executor.execute(new RecorderStartTask(recorder, 1));
                                } else {
                                    recorder.setState(RecorderState.PENDING_RECORDING);
                                }
                            } catch (IOException exception) {
                                startError = exception;
                                errorCode = 5;
                            }
                        } else if (stateOrdinal == 1 || stateOrdinal == 2) {
                            // States 1-2 hold a pending recording, 4-5 an active one.
                            existingRecording = recorder.pendingRecording;
                            Objects.requireNonNull(existingRecording);
                        } else if (stateOrdinal == 4 || stateOrdinal == 5) {
                            existingRecording = recorder.activeRecording;
                        }
                    }
                    // The in-progress error is thrown only after the lock is released.
                    if (existingRecording != null) {
                        throw new IllegalStateException("A recording is already in progress. Previous recordings must be stopped before a new recording can be started.");
                    }
                    ActiveRecording activeRecording;
                    // On a start error the recorder is told about a fresh pending recording with
                    // the same ID, and the returned handle is built with true instead of false.
                    if (errorCode != 0) {
                        PrefsReader.log("Recorder", "Recording was started when the Recorder had encountered error " + startError);
                        recorder.handleErrorRecording(new PendingRecording(outputOptionsHolder, mainExecutor, recordingListener, true, false, recordingId), errorCode);
                        activeRecording = new ActiveRecording(recorder, recordingId, outputOptionsHolder, true);
                    } else {
                        activeRecording = new ActiveRecording(recorder, recordingId, outputOptionsHolder, false);
                    }
                    // The handle goes into imageCaptureConfig so that the stop branch can close it
                    // later.
                    cameraActivity.imageCaptureConfig = activeRecording;
                    cameraActivity.recordingActive = true;
                    cameraActivity.captureButton.setText("■");
                    cameraActivity.captureButton.setSelected(true);
                    return;
                }
                cameraActivity.toneGenerator.startTone(95);
                // Stopping closes the handle and clears the field; when no handle is stored only
                // the button is reset.
                ActiveRecording recording = cameraActivity.imageCaptureConfig;
                if (recording != null) {
                    recording.close();
                    cameraActivity.imageCaptureConfig = null;
                }
                cameraActivity.captureButton.setText("");
                cameraActivity.captureButton.setSelected(false);
                return;
            case 3: {
                int defaultMode = CameraActivity.DEFAULT_MODE;
                // Action 3 restarts at CameraUtil.defaultZoom, 4 at 1.0, and every other value at
                // 2.0.
                cameraActivity.startCamera(CameraUtil.defaultZoom);
                return;
            }
            case 4: {
                int defaultMode = CameraActivity.DEFAULT_MODE;
                cameraActivity.startCamera(1.0f);
                return;
            }
            default: {
                int defaultMode = CameraActivity.DEFAULT_MODE;
                cameraActivity.startCamera(2.0f);
                return;
            }
        }
    }
}
