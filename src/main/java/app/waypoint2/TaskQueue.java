/*
 * Runs enqueued tasks one after another on the calling thread and relays their progress. enqueue
 * swaps each task's listener for the queue itself and keeps the original, along with a message, in
 * lists aligned by index. run reinstalls each saved listener as the forwarding target, runs the
 * task, waits for the handler to drain what the task posted, and stops at the first error. If all
 * tasks succeed and a listener is set, a completion runnable is posted to the handler.
 */
package app.waypoint2;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public final class TaskQueue implements Runnable, ProgressListener {
    public final Handler handler = new Handler();
    public final ArrayList tasks = new ArrayList();
    public final ArrayList messages = new ArrayList();
    public final ArrayList savedListeners = new ArrayList();
    public ProgressListener listener;
    public TaskListener errorListener = null;
    public boolean failed = false;

    /**
     * Each of the three lists gains one element, keeping index i aligned. From then on the task's
     * progress and error calls reach this queue.
     */
    public final void enqueue(Task task, String message) {
        tasks.add(task);
        messages.add(message);

        Task lastTask = (Task)tasks.get(tasks.size() - 1);
        savedListeners.add(lastTask.listener);
        lastTask.listener = this;
    }

    @Override
    public final void onProgress(long progress, long total) {
        if (listener != null) {
            listener.onProgress(progress, total);
        }
    }
    /**
     * A task's own completion is not forwarded; the queue signals its end only after the whole
     * run.
     */
    @Override
    public final void onComplete() {}
    @Override
    public final void onError(String error) {
        // Setting failed here is what stops run after the current task.
        failed = true;
        if (listener != null) {
            listener.onError(error);
        }
    }

    @Override
    public final void run() {
        failed = false;
        // failed is cleared first, so a queue can be rerun after a failure.
        for (int i = 0; i < tasks.size(); i++) {
            if (errorListener != null) {
                final Task task = (Task)tasks.get(i);
                handler.post(new callbacks.DispatchTask(this, task, (String)messages.get(i), 7));
            }
            try {
                Thread.sleep(100);
            } catch (final InterruptedException e) {}

            // restore the task's own listener while it runs
            listener = (ProgressListener)savedListeners.get(i);
            ((Task)tasks.get(i)).run();
            // A task posts its failure to the handler's thread, where onError sets failed; wait
            // until that thread has run what the task posted, so the check below sees it.
            awaitPosted();
            if (failed) {
                break;
            }
        }
        // listener now holds the last task's saved listener, so that listener decides whether
        // completion is posted. With no tasks it is whatever listener held before.
        if (!failed && listener != null && !failed) {
            handler.post(new androidx.activity.ActionRunnable(26, this));
        }
    }

    private void awaitPosted() {
        // On the handler's own thread, the posted latch could not run until this method returned,
        // so waiting would block forever; return at once instead.
        if (Looper.myLooper() == handler.getLooper()) {
            return;
        }
        CountDownLatch posted = new CountDownLatch(1);
        // The handler runs posts in order, so once this one runs, everything the task posted
        // before it has run too.
        handler.post(posted::countDown);
        try {
            posted.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; run then checks failed without that ordering guarantee.
            Thread.currentThread().interrupt();
        }
    }
}
