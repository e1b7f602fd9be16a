/*
 * Runs on demand with kind choosing the work: kind 0 redraws the fragment's adapter. Any other
 * kind refills the fragment's items through LogWriter.listLogFiles, filtered by a TrackFileFilter
 * for its section, then posts TaskRunnable(1, this) to the fragment's handler and, in section 1,
 * calls refreshLogs. If that branch throws, the exception is ignored and no later step runs.
 */
package app.datalog.ui;

import app.bt.LogWriter;
import app.camera.task.TaskRunnable;

public final class BackgroundTask implements Runnable {
    public final DataListFragment fragment;
    public final int kind;

    public BackgroundTask(DataListFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        DataListFragment selected = fragment;
        switch (kind) {
            case 0:
                selected.adapter.notifyDataSetChanged();
                break;
            default:
                try {
                    LogWriter.listLogFiles(selected.activity, selected.items, new TrackFileFilter(selected));
                    selected.handler.post(new TaskRunnable(1, this));
                    if (selected.sectionNumber == 1) {
                        selected.refreshLogs();
                    }
                } catch (Exception ignored) {
                }
                break;
        }
    }
}
