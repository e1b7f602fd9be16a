// Stands in for CameraX's recording record (CameraX is not served): output, listener and id of a recording the Recorder holds.
package video;

import android.content.Context;

import androidx.camera.video.VideoRecordEvent;
import androidx.core.util.Consumer;

import java.io.IOException;
import java.util.concurrent.Executor;

public final class PendingRecording {
    public final OutputOptionsHolder outputOptions;
    public final Executor listenerExecutor;
    public final Consumer<VideoRecordEvent> listener;
    public final boolean audioEnabled;
    public final boolean persistent;
    public final long recordingId;
    public Context context;

    public PendingRecording(OutputOptionsHolder outputOptions, Executor listenerExecutor, Consumer<VideoRecordEvent> listener, boolean audioEnabled, boolean persistent, long recordingId) {
        this.outputOptions = outputOptions;
        this.listenerExecutor = listenerExecutor;
        this.listener = listener;
        this.audioEnabled = audioEnabled;
        this.persistent = persistent;
        this.recordingId = recordingId;
    }

    public void init(Context context) throws IOException {
        if (outputOptions.mediaStoreOutputOptions.contentResolver == null) {
            throw new IOException("No content resolver for the recording");
        }
        this.context = context;
    }

    /** Tells the listener the recording ended, with error (0 for none) and its cause. */
    public void finalizeRecording(int error, Throwable cause) {
        VideoRecordEvent event = new VideoRecordEvent.Finalize(outputOptions, error, cause);
        listenerExecutor.execute(() -> listener.accept(event));
    }
}
