/*
 * On each timer tick it posts a new TaskRunnable, given 5 and this task, to the stored Handler,
 * which moves the work off the Timer thread.
 */
package app.waypoint;

import android.os.Handler;

import app.camera.task.TaskRunnable;

import java.util.TimerTask;

public final class PositioningTimerTask extends TimerTask {
    public final DialogClickListener owner;
    public final Handler handler;

    public PositioningTimerTask(DialogClickListener owner, Handler h) {
        super();
        this.owner = owner;
        this.handler = h;
    }

    @Override
    public final void run() {
        TaskRunnable task = new TaskRunnable(5, this);
        handler.post(task);
    }
}
