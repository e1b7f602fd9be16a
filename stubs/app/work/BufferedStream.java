// Stands in for CameraX's BufferedAudioStream (CameraX is not served): the members app.work.ServiceTask runs; there is no audio source here, so nothing is collected.
package app.work;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class BufferedStream {
    public interface Source {
        void start() throws SyncException;

        void stop();

        void release();
    }

    public final AtomicBoolean collecting = new AtomicBoolean(false);
    public final Object lock = new Object();
    public final ConcurrentLinkedQueue<Object> queue = new ConcurrentLinkedQueue<>();
    public final Source source;
    public Object listener;

    public BufferedStream(Source source) {
        this.source = source;
    }

    public void collectData() {
    }
}
