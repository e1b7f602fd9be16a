/*
 * Reacts to a firmware version chosen in a spinner. If a version other than the installed one is
 * picked, it shows the notice button and stores the chosen version and this hardware id in the
 * default shared preferences; otherwise it hides the notice.
 */
package app.waypoint;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import app.bt.TrackingService;
import androidx.appcompat.app.AppCompatActivity;
import jp.garmerix.drgps.DrGPSLocationService;

public final class FirmwareTargetListener implements AdapterView.OnItemSelectedListener {
    public final Button noticeView;
    public final DrGPSLocationService locationService;
    public final ArrayAdapter versionAdapter;
    public final TextView currentVersionView;
    public final AppCompatActivity context;
    public final int hardwareId;

    public FirmwareTargetListener(Button noticeView, DrGPSLocationService locationService, ArrayAdapter versionAdapter, TextView currentVersionView, AppCompatActivity context, int hardwareId) {
        this.noticeView = noticeView;
        this.locationService = locationService;
        this.versionAdapter = versionAdapter;
        this.currentVersionView = currentVersionView;
        this.context = context;
        this.hardwareId = hardwareId;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        Button notice = this.noticeView;
        // -1 is the AdapterView invalid position, and it always leads to hiding the notice.
        if (position != -1) {
            this.locationService.getClass();
            TrackingService state = DrGPSLocationService.state;
            // With no TrackingService state, every selection counts as an update. Adapter items
            // must be Strings, or the casts throw.
            ArrayAdapter adapter = this.versionAdapter;
            // Offer the update unless the selected version is the one already installed
            if (state == null || !((String) adapter.getItem(position)).equals(this.currentVersionView.getText().toString())) {
                notice.setVisibility(View.VISIBLE);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
                SharedPreferences.Editor editor = prefs.edit();
                String version = (String) adapter.getItem(position);
                editor.putString("FIRM_UPDATE_TARGET", version);
                editor.putInt("FIRM_UPDATE_HARDWARE", this.hardwareId);
                // commit writes synchronously, so the target is stored before this callback
                // returns; a later selection overwrites it.
                editor.commit();
                return;
            }
        }
        // INVISIBLE keeps the button's layout space, so the row does not shift as the notice
        // toggles.
        notice.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
        this.noticeView.setVisibility(View.INVISIBLE);
    }
}
