// Stands in for CameraX's Recorder (CameraX is not served): the state ControlClickListener drives. No camera can be bound here, so no video source ever becomes active: a recording that starts is finalized with ERROR_SOURCE_INACTIVE, one stopped before it starts with ERROR_NO_VALID_DATA.
package androidx.camera.video;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import camera2.EncoderFactoryImpl;
import video.PendingRecording;
import video.RecorderConfig;
import video.RecorderState;

public final class Recorder {
    public static final EncoderFactoryImpl DEFAULT_ENCODER_FACTORY = new EncoderFactoryImpl();

    public final Object lock = new Object();
    public final Executor executor;
    /** The media spec the recorder was built with (CameraX keeps it in an observable). */
    public final Object encoderProfiles;
    public final int videoCapabilitiesSource;
    public final EncoderFactoryImpl videoEncoderFactory;
    public final EncoderFactoryImpl audioEncoderFactory;
    public long recordingIdCounter;
    public RecorderState state = RecorderState.CONFIGURING;
    public PendingRecording pendingRecording;
    public PendingRecording activeRecording;

    public Recorder(Executor executor, RecorderConfig mediaSpec, int videoCapabilitiesSource, EncoderFactoryImpl videoEncoderFactory, EncoderFactoryImpl audioEncoderFactory) {
        this.executor = executor != null ? executor : Executors.newSingleThreadExecutor();
        this.encoderProfiles = mediaSpec;
        this.videoCapabilitiesSource = videoCapabilitiesSource;
        this.videoEncoderFactory = videoEncoderFactory;
        this.audioEncoderFactory = audioEncoderFactory;
    }

    /** The current media spec of the observable that holds it. */
    public static Object getRecordingConfig(Object mediaSpecObservable) {
        return mediaSpecObservable;
    }

    public void setState(RecorderState state) {
        synchronized (lock) {
            this.state = state;
        }
    }

    public void handleErrorRecording(PendingRecording recording, int error) {
        recording.finalizeRecording(error, null);
    }

    public void reset() {
        synchronized (lock) {
            activeRecording = null;
            state = RecorderState.CONFIGURING;
        }
    }

    public void startPendingRecording() {
        PendingRecording recording;
        synchronized (lock) {
            recording = pendingRecording;
            pendingRecording = null;
            state = RecorderState.IDLING;
        }
        if (recording != null) {
            recording.finalizeRecording(VideoRecordEvent.ERROR_SOURCE_INACTIVE, new IllegalStateException("No camera is bound, so the video source is inactive"));
        }
    }

    public void stop(long recordingId) {
        PendingRecording recording = null;
        synchronized (lock) {
            if (pendingRecording != null && pendingRecording.recordingId == recordingId) {
                recording = pendingRecording;
                pendingRecording = null;
                state = RecorderState.IDLING;
            }
        }
        if (recording != null) {
            recording.finalizeRecording(VideoRecordEvent.ERROR_NO_VALID_DATA, null);
        }
    }
}
