/*
 * Progress listener that is also told which task failed, with its error.
 */
package app.waypoint2;

public interface TaskListener extends ProgressListener {
    void onTaskFailed(Task task, String error);
}
