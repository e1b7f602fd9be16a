package events;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.Toast;

import androidx.camera.video.VideoRecordEvent;
import androidx.core.util.Consumer;

import java.io.File;
import java.io.IOException;

import app.camera.task.CameraFile;
import app.util3.SettingsUtil;

import jp.garmerix.drgps.ui.camera.CameraActivity;

/**
 * The events of a video recording started from the camera screen (kind 5 of the renamer's merged
 * listener). When the recording ends, by the stop button or by an error, the shutter button is set
 * back to start the next one and the result is shown; status[0] holds its text. A video saved
 * without error gets its gallery thumbnail.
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
            // the gallery's thumbnail: the video's first frame at the size of a photo's (an eighth)
            String name = finalize.outputOptions.mediaStoreOutputOptions.contentValues.getAsString("_display_name");
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(new File(SettingsUtil.getGeoWalkerDirectory(), name + ".mp4").getPath());
                Bitmap frame = retriever.getFrameAtTime(0);
                CameraFile.saveThumbnail(activity, Bitmap.createScaledBitmap(frame, frame.getWidth() / 8,
                        frame.getHeight() / 8, true), name + ".jpg");
                retriever.release();
            } catch (IOException | RuntimeException e) {
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        activity.recordingActive = false;
        activity.imageCaptureConfig = null;
        activity.captureButton.setText("");
        activity.captureButton.setSelected(false);
        Toast.makeText(activity, status[0], Toast.LENGTH_SHORT).show();
    }
}
