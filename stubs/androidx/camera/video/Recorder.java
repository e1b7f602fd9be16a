// Stands in for CameraX's Recorder (CameraX is not served): the state ControlClickListener drives. Its video source is active while its VideoCapture is bound to the stand-in camera: a recording then makes the MediaStore row its output options give and writes a plain MP4 to it (ftyp at the start; at the stop a moov whose mvhd holds the recording's duration), and a stop finalizes it without error. A recording whose source is or becomes inactive ends with ERROR_SOURCE_INACTIVE, one stopped before it starts with ERROR_NO_VALID_DATA, one whose output can't be made with ERROR_INVALID_OUTPUT_OPTIONS.
package androidx.camera.video;

import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import camera2.EncoderFactoryImpl;
import video.MediaStoreOutputOptions;
import video.PendingRecording;
import video.RecorderConfig;
import video.RecorderStartTask;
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
    /** Whether the bound camera feeds the recorder. */
    public boolean sourceActive;
    /** The MP4 of the active recording, and System.nanoTime() at its start. */
    public OutputStream output;
    public long startNanos;

    public Recorder(Executor executor, RecorderConfig mediaSpec, int videoCapabilitiesSource, EncoderFactoryImpl videoEncoderFactory, EncoderFactoryImpl audioEncoderFactory) {
        this.executor = executor != null ? executor : Executors.newSingleThreadExecutor();
        this.encoderProfiles = mediaSpec;
        this.videoCapabilitiesSource = videoCapabilitiesSource;
        this.videoEncoderFactory = videoEncoderFactory;
        this.audioEncoderFactory = audioEncoderFactory;
    }

    /** The current media spec of the observable that holds it. */
    public static Object getRecordingConfig(Object mediaSpecObservable) {
        // The argument itself is the spec here; CameraX reads the spec from its observable.
        return mediaSpecObservable;
    }

    public void setState(RecorderState state) {
        synchronized (lock) {
            this.state = state;
        }
    }

    /** The VideoCapture was bound (true) or unbound: a recording waiting for the source starts, a running one ends. */
    public void setSourceActive(boolean active) {
        synchronized (lock) {
            sourceActive = active;
            if (active && state == RecorderState.CONFIGURING) {
                state = RecorderState.IDLING;
            } else if (active && state == RecorderState.PENDING_RECORDING) {
                executor.execute(new RecorderStartTask(this, 0));
            } else if (!active && state == RecorderState.RECORDING) {
                state = RecorderState.STOPPING;
                executor.execute(() -> finish(VideoRecordEvent.ERROR_SOURCE_INACTIVE, new IllegalStateException("The video source became inactive")));
            }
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
        boolean active;
        synchronized (lock) {
            recording = pendingRecording;
            pendingRecording = null;
            active = sourceActive;
            if (recording == null) {
                return;
            }
            state = active ? RecorderState.RECORDING : RecorderState.CONFIGURING;
            activeRecording = active ? recording : null;
        }
        if (!active) {
            recording.finalizeRecording(VideoRecordEvent.ERROR_SOURCE_INACTIVE, new IllegalStateException("No camera is bound, so the video source is inactive"));
            return;
        }
        try {
            MediaStoreOutputOptions options = recording.outputOptions.mediaStoreOutputOptions;
            Uri uri = options.contentResolver.insert(options.collectionUri, options.contentValues);
            if (uri == null) {
                throw new IOException("No MediaStore row for " + options.contentValues);
            }
            output = options.contentResolver.openOutputStream(uri);
            startNanos = System.nanoTime();
            // The file gets no media data or tracks, unlike CameraX's encoded recording.
            output.write(box("ftyp", ByteBuffer.allocate(20).put("isom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                    .put("isomiso2mp41".getBytes(StandardCharsets.US_ASCII))));
        } catch (IOException | RuntimeException e) {
            synchronized (lock) {
                activeRecording = null;
                state = RecorderState.IDLING;
            }
            recording.finalizeRecording(VideoRecordEvent.ERROR_INVALID_OUTPUT_OPTIONS, e);
        }
    }

    public void stop(long recordingId) {
        PendingRecording recording = null;
        synchronized (lock) {
            if (pendingRecording != null && pendingRecording.recordingId == recordingId) {
                recording = pendingRecording;
                pendingRecording = null;
                state = RecorderState.IDLING;
            } else if (activeRecording != null && activeRecording.recordingId == recordingId && state == RecorderState.RECORDING) {
                state = RecorderState.STOPPING;
                executor.execute(() -> finish(VideoRecordEvent.ERROR_NONE, null));
            }
        }
        if (recording != null) {
            recording.finalizeRecording(VideoRecordEvent.ERROR_NO_VALID_DATA, null);
        }
    }

    /** Ends the active recording: the moov (movie header at a 1 ms time scale) closes the MP4. */
    public void finish(int error, Throwable cause) {
        PendingRecording recording;
        OutputStream output;
        synchronized (lock) {
            recording = activeRecording;
            output = this.output;
        }
        if (recording == null || output == null) {
            return;
        }
        try (OutputStream out = output) {
            ByteBuffer mvhd = ByteBuffer.allocate(100).putInt(0).putInt(0).putInt(0).putInt(1000)
                    .putInt((int) ((System.nanoTime() - startNanos) / 1000000)).putInt(0x10000).putShort((short) 0x100);
            mvhd.position(36);
            // the identity matrix, then the predefined zeros and the next track id
            mvhd.putInt(0x10000).putInt(0).putInt(0).putInt(0).putInt(0x10000).putInt(0).putInt(0).putInt(0).putInt(0x40000000);
            mvhd.position(96);
            mvhd.putInt(1);
            out.write(box("moov", ByteBuffer.wrap(box("mvhd", mvhd))));
        } catch (IOException e) {
            error = VideoRecordEvent.ERROR_UNKNOWN;
            cause = e;
        }
        synchronized (lock) {
            activeRecording = null;
            this.output = null;
            state = sourceActive ? RecorderState.IDLING : RecorderState.CONFIGURING;
        }
        recording.finalizeRecording(error, cause);
    }

    /** An MP4 box: its size, its type and the content written to the buffer. */
    public static byte[] box(String type, ByteBuffer content) {
        byte[] body = content.array();
        return ByteBuffer.allocate(8 + body.length).putInt(8 + body.length).put(type.getBytes(StandardCharsets.US_ASCII)).put(body).array();
    }
}
