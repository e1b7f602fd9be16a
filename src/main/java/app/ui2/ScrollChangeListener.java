/*
 * Tracks vertical scroll distance on the activity and toggles the action bar once the accumulated
 * distance passes the header height in either direction.
 */
package app.ui2;

import android.view.View;

import jp.garmerix.drgps.MainActivity;
import androidx.appcompat.app.ActionBar;

public final class ScrollChangeListener implements android.view.View.OnScrollChangeListener {
    public final jp.garmerix.drgps.MainActivity activity;

    public ScrollChangeListener(jp.garmerix.drgps.MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // scrolling further than the header height hides (down) or shows (up) the action bar
        this.activity.actionBarState += scrollY - oldScrollY;
        // With a 100 px header, scrolls of 60 then 50 px down add up to 110, so the bar hides and
        // the sum restarts at 0; a change of direction partly cancels the sum.
        if (this.activity.actionBarState > this.activity.headerLayout.getHeight()) {
            ActionBar actionBarOwner = this.activity.getSupportActionBar();
            if (actionBarOwner != null) {
                actionBarOwner.hide();
            }
            this.activity.actionBarState = 0;
        } else if (this.activity.actionBarState < (-this.activity.headerLayout.getHeight())) {
            ActionBar actionBarOwner2 = this.activity.getSupportActionBar();
            if (actionBarOwner2 != null) {
                actionBarOwner2.show();
            }
            this.activity.actionBarState = 0;
        }
        // The map scroll mode is refreshed with false only while statusScrollView is not being
        // touched.
        if (!this.activity.statusScrollView.touching) {
            this.activity.updateMapScrollMode(false);
        }
    }
}
