/*
 * Runs the map-adjustment action mode. Creating the mode hides the header and scrolls the status
 * view into place, then locks its scrolling. It also detaches the map controller's source and
 * layer, resets both seekbars to the middle and makes the activity their listener. The map
 * position is saved only when no mode was already active, so a re-created mode keeps the first
 * saved position. Destroying the mode reverses these steps and reattaches the activity to the
 * controller before another reset. All shared state lives in fields of the activity, such as
 * actionMode, mapController and the two seekbars.
 */
package app.ui2;

import android.content.res.Configuration;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;

import jp.garmerix.drgps.MainActivity;
import jp.garmerix.drgps.myzox.R;

/**
 * ActionMode.Callback for adjusting the map position with the lon/lat seekbars.
 *
 * While the action mode is active the header is hidden, the status view is
 * scrolled so the map is visible and its scrolling is locked, the map
 * controller's listeners are detached and the seekbars are shown.
 */
public final class MapActionModeCallback implements ActionMode.Callback {

    public final MainActivity activity;
    /**
     * Longitude and latitude captured when the mode starts from idle; if getPosition returns null
     * they keep their earlier values, 0 at first.
     */
    public double savedLng;
    public double savedLat;

    public MapActionModeCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Returning false reports every item click as not handled here.
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MainActivity a = activity;
        a.headerLayout.setVisibility(View.GONE);

        LinearLayout lyHeader = (LinearLayout) a.findViewById(R.id.lyHeader);
        int fig = a.motionSwitch.getTop();
        // Scrolls so that the bottom of motionSwitch sits one lyHeader height below the top; e.g.
        // top 300, measured height 40 and header 60 give scrollY 280.
        a.statusScrollView.setScrollY(fig + a.motionSwitch.getMeasuredHeight() - lyHeader.getHeight());
        a.statusScrollView.setScrollingEnabled(false);

        // Nulling mapSource and mapLayer before onReset leaves the controller without the
        // activity's feeds while the seekbars drive the map; an exception here is swallowed so the
        // mode still opens.
        try {
            a.mapController.mapSource = null;
            a.mapController.mapLayer = null;
            a.mapController.onReset();
        } catch (Exception e) {
        }

        // Listeners are removed first so that setProgress(50) does not reach the activity as a
        // user change; they are attached again after the layout is set.
        a.lonSeekBar.setOnSeekBarChangeListener(null);
        a.latSeekBar.setOnSeekBarChangeListener(null);
        a.lonSeekBar.setProgress(50);
        a.latSeekBar.setProgress(50);

        // Longitude seekbar at the top in landscape, at the bottom otherwise
        if (a.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            // Copying the current params keeps size and margins, so only the gravity changes.
            FrameLayout.LayoutParams lpr = new FrameLayout.LayoutParams(a.lonSeekBar.getLayoutParams());
            lpr.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            a.lonSeekBar.setLayoutParams(lpr);
        } else {
            FrameLayout.LayoutParams lpr = new FrameLayout.LayoutParams(a.lonSeekBar.getLayoutParams());
            lpr.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            a.lonSeekBar.setLayoutParams(lpr);
        }

        a.lonSeekBar.setVisibility(View.VISIBLE);
        a.latSeekBar.setVisibility(View.VISIBLE);
        a.lonSeekBar.setOnSeekBarChangeListener(a);
        a.latSeekBar.setOnSeekBarChangeListener(a);

        // actionMode is still null only on first entry, so a mode re-created while one is active
        // keeps the original saved position.
        if (a.actionMode == null) {
            LatLng ll = a.mapController.getPosition();
            if (ll != null) {
                savedLng = ll.longitude;
                savedLat = ll.latitude;
            }
        }
        // A non-null actionMode marks the mode as active until onDestroyActionMode clears it.
        a.actionMode = mode;
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        MainActivity a = activity;
        try {
            a.headerLayout.setVisibility(View.VISIBLE);
            a.lonSeekBar.setVisibility(View.GONE);
            a.latSeekBar.setVisibility(View.GONE);
            // Scrolling comes back only when the map is not fullscreen.
            a.statusScrollView.setScrollingEnabled(!a.mapFullscreen);

            a.actionMode = null;
            // Reattaching the activity as source and layer and resetting undoes the detach done in
            // onCreateActionMode; an exception at any step skips the steps after it.
            a.mapController.mapSource = a;
            a.mapController.mapLayer = a;
            a.mapController.onReset();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }
}
