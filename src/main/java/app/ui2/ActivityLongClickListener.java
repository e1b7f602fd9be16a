/*
 * Handles a long press on a view by calling the activity's applyCompassRollPitchOffsets with
 * false, true, true and returning true so no click follows.
 */
package app.ui2;

import android.view.View;

import jp.garmerix.drgps.MainActivity;

public final class ActivityLongClickListener implements android.view.View.OnLongClickListener {
    public final jp.garmerix.drgps.MainActivity activity;

    public ActivityLongClickListener(jp.garmerix.drgps.MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(android.view.View view) {
        this.activity.applyCompassRollPitchOffsets(false, true, true);
        return true;
    }
}
