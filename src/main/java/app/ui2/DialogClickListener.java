/*
 * Runs one of six dialog actions chosen by kind: removing a tile layer, sending an event flag to
 * the location service, copying a stream to a file, dismissing a progress dialog, storing a
 * don't-show-again choice before binding a DriveFlow, or saving settings under typed text. The
 * owner, first and second slots hold different types for each kind and are cast inside each
 * branch, so a mismatch throws ClassCastException. The which argument is ignored.
 */
package app.ui2;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;

import app.waypoint.SettingsTarget;
import jp.garmerix.drgps.LayerListActivity;
import jp.garmerix.drgps.MainActivity;
import jp.garmerix.drgps.PrefActivity;
import jp.garmerix.drgps.PrefListActivity;
import jp.garmerix.drgps.inspect.RecieverDiagnosticActivity;
import jp.garmerix.drgps.myzox.R;
import app.util3.SettingsUtil;
import app.waypoint2.MeshPackageList;
import gpx.TileLayer;
import app.upload.DriveFlow;

/**
 * kind の値によって処理を切り替えるダイアログのクリックリスナー。
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Values 0 to 4 have their own cases; any other value falls to the settings-saving default.
     */
    public final int kind;
    public final Object owner;
    public final Object first;
    public final Object second;

    public DialogClickListener(Object owner, Object first, Object second, int kind) {
        this.kind = kind;
        this.owner  = owner;
        this.first  = first;
        this.second = second;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                LayerListActivity layerActivity = (LayerListActivity)this.owner;

                // Removal needs an index above 0, so row 0 is never removed, and below the list
                // size. The layer id must also be at least 100 or at most 0; e.g. index 2 of a
                // five-entry list with id 150 is removed, but id 50 is not.
                if (layerActivity.selectedIndex > 0 && layerActivity.selectedIndex < ((MeshPackageList)first).size() &&
                        (((TileLayer)second).id >= 100 || ((TileLayer)second).id <= 0)) {
                    ((MeshPackageList)first).remove(layerActivity.selectedIndex);
                    layerActivity.selectedIndex = -1;
                    layerActivity.adapter.saveLayerList();
                    layerActivity.adapter.notifyDataSetChanged();
                }
                break;
            case 1:
                MainActivity activity = (MainActivity)this.owner;

                if (activity.locationService != null) {
                    // gm is 1 when the first radio button is checked, else 0; the second button
                    // picks between the two flag constants.
                    int gm = ((RadioButton)first).isChecked() ? 1 : 0;
                    int enable = ((RadioButton)second).isChecked() ? 131072 : 262144;
                    if (((RadioButton)second).isChecked()) {
                        // String.compareTo compares character by character, so a decoder name that
                        // sorts before "1.3.17" shows the toast and returns without calling
                        // setEventFlag.
                        if (activity.locationService.getGpsState().espInfoDecoder.name.compareTo("1.3.17") < 0) {
                            Toast.makeText(activity, "Error F/W can not resolved. Please retry again.", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    activity.locationService.setEventFlag(enable, gm);
                }
                break;
            case 2:
                PrefListActivity activity_ = (PrefListActivity)this.owner;
                File update     = (File)first;
                InputStream is  = (InputStream)second;
                int defaultValue = PrefListActivity.DEFAULT_VALUE;

                activity_.copyToFile(update, is);
                break;
            case 3:
                if (((CheckBox)first).isChecked() && ((CheckBox)second).isChecked()) {
                    RecieverDiagnosticActivity act = (RecieverDiagnosticActivity)this.owner;

                    if (act.progressDialog != null) {
                        act.progressDialog.dismiss();
                        act.progressDialog = null;
                    }
                }
                break;
            case 4:
                // The preference is written only when the box is checked, but bindActivity on the
                // DriveFlow owner runs either way.
                if (((CheckBox)first).isChecked()) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(((MainActivity)second).getApplicationContext());
                    prefs.edit().putBoolean("drive_service_dont_show_again", true).apply();
                }
                ((DriveFlow)this.owner).bindActivity((MainActivity)second);
                break;
            default: {
                // The SettingsTarget must be a PrefActivity, since it is cast to one below; a null
                // target skips saving and shows no toast.
                SettingsTarget act = (SettingsTarget)first;

                if(act != null){
                    EditText editText = (EditText)second;
                    String url = editText.getText().toString();
                    PrefActivity prefActivity = (PrefActivity)act;
                    // The title is refreshed whatever the result, and the toast reports the
                    // boolean that savePreferences returns.
                    boolean saveResult = SettingsUtil.savePreferences(prefActivity, url);
                    prefActivity.updateTitle(SettingsUtil.getPreferenceFileName(prefActivity), false);
                    Toast.makeText(prefActivity, saveResult ? prefActivity.getString(R.string.save_settings_success) : prefActivity.getString(R.string.save_settings_failed), Toast.LENGTH_LONG).show();
                }
            } break;
        }
    }
}
