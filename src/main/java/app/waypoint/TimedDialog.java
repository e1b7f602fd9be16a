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
}
