// Stands in for CameraX's Recorder (CameraX is not served): the state and calls of its audio-encoder callback, merged into app.misc.DispatchHolder.
package video;

import camera.ErrorHandler;
import encoder.EncodedPacket;
import encoder.QueuedAudio;
import encoder.RecordingEvent;

import java.util.ArrayDeque;

public abstract class Recorder {
    public int audioState;
    public Object muxer;
    public boolean stopping;
    public Object videoTrack;
    public RecordingEvent lastEvent;
    public ErrorHandler errorHandler;
    public final AudioQueue audioQueue = new AudioQueue();

    public abstract void startMuxer(MuxerSession session);

    public abstract void writeAudioData(EncodedPacket packet, MuxerSession session);

    public static final class AudioQueue {
        public final ArrayDeque<QueuedAudio> items = new ArrayDeque<>();

        public void enqueue(QueuedAudio audio) {
            items.add(audio);
        }
    }
}
