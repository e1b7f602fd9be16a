package app.waypoint;

import android.app.AlertDialog;
import android.os.Handler;
import android.widget.TextView;

import app.camera.task.TaskRunnable;
import jp.garmerix.drgps.DrGPSLocationService;

/**
 * Single dialog whose handler runs timeTask; dismiss() removes that callback before closing the
 * dialog so it stops firing.
 */
public final class TimedDialog {
    public static TimedDialog instance;
    public static DrGPSLocationService service;
    public AlertDialog dialog;
    public Handler handler;
    public TextView messageView;
    public int count;
    public String message;
    public TaskRunnable timeTask;

    public final void dismiss() {
        if (null != dialog) {
            try {
                handler.removeCallbacks(timeTask);
                dialog.dismiss();
            } catch (Exception ignored) {
            }
            // Cleared even when dismiss throws, so a second dismiss() does nothing.
            dialog = null;
        }
    }

    /**
     * The wait gave up (55 one-second ticks, TaskRunnable 6): the dialog closes and the service is
     * told the wait ended, as when the receiver reports the end of the wait (status 203).
     */
    public final void onTimeout() {
        dismiss();
        instance = null;
        if (service != null) {
            DrGPSLocationService.sendEvent(2);
        }
    }
}
