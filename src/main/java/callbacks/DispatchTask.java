package callbacks;

import app.waypoint2.Task;
import app.waypoint2.TaskQueue;

/**
 * Posted by TaskQueue to its handler (the UI thread) before each task runs: tells the queue's
 * errorListener which task starts, with the label it was enqueued with (a dialog title shows it).
 * The listener method is named onTaskFailed, but it is this start notice.
 */
public final class DispatchTask implements Runnable {
    public final TaskQueue queue;
    public final Task task;
    public final String label;

    /**
     * @param kind the case number of the R8-merged runnable this came from; TaskQueue posts 7, the
     *             only case there is
     */
    public DispatchTask(TaskQueue queue, Task task, String label, int kind) {
        this.queue = queue;
        this.task = task;
        this.label = label;
    }

    @Override
    public final void run() {
        if (queue.errorListener != null) {
            queue.errorListener.onTaskFailed(task, label);
        }
    }
}
