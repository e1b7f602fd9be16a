package events;

import android.widget.Toast;

import androidx.camera.video.VideoRecordEvent;
import androidx.core.util.Consumer;

import jp.garmerix.drgps.ui.camera.CameraActivity;

/**
 * The events of a video recording started from the camera screen (kind 5 of the renamer's merged
 * listener). When the recording ends, by the stop button or by an error, the shutter button is set
 * back to start the next one and the result is shown; status[0] holds its text.
 */
public final class RecordingListener implements Consumer<VideoRecordEvent> {
    public final CameraActivity activity;
    public final int kind;
    public final String[] status;

    public RecordingListener(CameraActivity activity, int kind, String[] status) {
        this.activity = activity;
        this.kind = kind;
        this.status = status;
    }

    @Override
    public final void accept(VideoRecordEvent event) {
        if (!(event instanceof VideoRecordEvent.Finalize)) {
            return;
        }
        VideoRecordEvent.Finalize finalize = (VideoRecordEvent.Finalize) event;
        if (finalize.hasError()) {
            status[0] = "Video capture ends with error: " + finalize.getError();
        } else {
            status[0] = "Video capture succeeded";
        }
        activity.recordingActive = false;
        activity.imageCaptureConfig = null;
        activity.captureButton.setText("");
        activity.captureButton.setSelected(false);
        Toast.makeText(activity, status[0], Toast.LENGTH_SHORT).show();
    }
}
