package progress;

import android.app.Dialog;

/**
 * Five view slots and a started flag, shared by two panels built around MultiHandler: the firmware
 * update progress (second = ProgressBar, fourth = percent TextView, fifth = the firmware name) and
 * the receiver-time panel (first..third = TextViews, fourth = its LinearLayout, fifth = the
 * activity).
 */
public final class ProgressHolder {
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;
    public Object fifth;
    /** Firmware progress is shown only while started; the time panel starts recording once. */
    public boolean started;

    /** Ends the firmware progress display: no more updates, and a dialog in first is closed. */
    public final void finish() {
        // Cleared first, so progress updates that arrive after the end are no longer shown.
        started = false;
        // Only a Dialog is closed; the time panel's views in first are left alone.
        if (first instanceof Dialog) {
            ((Dialog) first).dismiss();
        }
    }
}
