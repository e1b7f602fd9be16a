package app.ui2;

import app.bt.DataFileWriter;
import app.camera.task.TaskRunnable;
import app.datalog.ui.LogListFragment;
import jp.garmerix.drgps.MainActivity;

import java.util.TimerTask;

/**
 * Timer task shared by several owners; the mode selects the work to do.
 */
public final class ActivityTimerTask extends java.util.TimerTask {
    /**
     * Not final, so the behaviour of an already scheduled task can be switched by changing mode.
     */
    public int mode;
    public final Object target;

    /**
     * @param mode   0: target is a MainActivity, 1: a DataFileWriter, otherwise a LogListFragment
     * @param target the owner the task works on
     */
    public ActivityTimerTask(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    public ActivityTimerTask(DataFileWriter writer) {
        this(1, writer);
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                ((jp.garmerix.drgps.MainActivity) target).mainHandler
                        .post(((jp.garmerix.drgps.MainActivity) target).refreshRunnable);
                return;
            case 1:
                DataFileWriter dataFileWriter = (DataFileWriter) target;
                if (!dataFileWriter.timedOut) {
                    // Each tick marks the writer aborted if nothing was written since the previous
                    // tick, then clears the writing flag for the next interval.
                    dataFileWriter.timedOut = !dataFileWriter.receiving;
                    dataFileWriter.receiving = false;
                }
                return;
            default:
                ((LogListFragment) target).handler.post(new TaskRunnable(2, this));
                return;
        }
    }
}
