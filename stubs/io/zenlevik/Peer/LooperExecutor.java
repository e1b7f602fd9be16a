// Stands in for the peer SDK's LooperExecutor (not in the tree): runs posted tasks in order on one looper thread.
package io.zenlevik.Peer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class LooperExecutor implements Executor {
    /** Quit safely on stop: tasks already posted still run. */
    public final boolean quitSafely;
    public HandlerThread thread;
    public Handler handler;

    public LooperExecutor(boolean quitSafely) {
        this.quitSafely = quitSafely;
    }

    public synchronized void requestStart() {
        if (thread != null) {
            return;
        }
        thread = new HandlerThread("LooperExecutor");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public synchronized void requestStop() {
        if (thread == null) {
            return;
        }
        if (quitSafely) {
            thread.quitSafely();
        } else {
            thread.quit();
        }
        thread = null;
        handler = null;
    }

    /** Runs at once when called on the executor's own thread; a stopped executor drops the task. */
    @Override
    public synchronized void execute(Runnable runnable) {
        if (handler == null) {
            return;
        }
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
