package helper;

import android.app.Dialog;
import android.view.View;

/**
 * The progress dialog of a file upload to the receiver (MultiHandler mode 21): the bar, the percent
 * text, and whether updates are taken.
 */
public final class FragmentLifecycleHelper {
    public Dialog dialog;
    public View progressView;
    public View percentView;
    /** Updates are shown only while started. */
    public boolean started;

    /** Ends the upload display: no more updates, and the dialog is closed. */
    public final void finish() {
        started = false;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
