// Stands in for the R8-merged Recorder runnables of CameraX (CameraX is not served): kind 0 starts the pending recording of an idle recorder, kind 1 resets a failed recorder first.
package video;

import androidx.camera.video.Recorder;

public final class RecorderStartTask implements Runnable {
    public final Recorder recorder;
    public final int kind;

    public RecorderStartTask(Recorder recorder, int kind) {
        this.recorder = recorder;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            recorder.reset();
        }
        recorder.startPendingRecording();
    }
}
