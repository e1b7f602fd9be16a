// Stands in for CameraX's Recording (CameraX is not served): the handle that stops a recording.
package video;

import androidx.camera.video.Recorder;

public final class ActiveRecording implements AutoCloseable {
    public final Recorder recorder;
    public final long recordingId;
    public final OutputOptionsHolder outputOptions;
    public boolean closed;

    public ActiveRecording(Recorder recorder, long recordingId, OutputOptionsHolder outputOptions, boolean finalizedOnCreation) {
        this.recorder = recorder;
        this.recordingId = recordingId;
        this.outputOptions = outputOptions;
        this.closed = finalizedOnCreation;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        recorder.stop(recordingId);
    }
}
