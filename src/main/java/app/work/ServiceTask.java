/*
 * Performs one step on a BufferedStream, chosen by the action code: starting the source and
 * collection, stopping it, releasing it, or running one collection pass. Stop and release both
 * clear collecting, drop the listener and empty the queue under the stream's lock; they differ
 * only in calling stop or release on the source.
 */
package app.work;

// Runs one step of a buffered stream's life cycle, chosen by the action code:
// 0 starts it, 1 stops it, 2 releases it, anything else collects data.
public final class ServiceTask implements Runnable {
    public final int action;
    public final BufferedStream stream;

    public ServiceTask(BufferedStream stream, int action) {
        this.action = action;
        this.stream = stream;
    }

    /**
     * Collection is flagged off before the source is stopped, and the listener and queue are
     * cleared together under the stream's lock.
     */
    private final void reset() {
        BufferedStream toStop = this.stream;
        toStop.collecting.set(false);
        toStop.source.stop();
        synchronized (toStop.lock) {
            toStop.listener = null;
            toStop.queue.clear();
        }
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                BufferedStream toStart = this.stream;
                try {
                    toStart.source.start();
                    // Because of getAndSet, only a start made while not collecting begins
                    // collectData; a start during collection calls source.start again but begins
                    // no second collection.
                    if (!toStart.collecting.getAndSet(true)) {
                        toStart.collectData();
                        return;
                    }
                    return;
                } catch (SyncException e) {
                    // The checked SyncException is rethrown unchecked, so it escapes run.
                    throw new RuntimeException(e);
                }
            case 1:
                reset();
                return;
            case 2:
                BufferedStream toRelease = this.stream;
                toRelease.collecting.set(false);
                toRelease.source.release();
                synchronized (toRelease.lock) {
                    toRelease.listener = null;
                    toRelease.queue.clear();
                }
                return;
            default:
                this.stream.collectData();
                return;
        }
    }
}
