/*
 * Drive helper settings screen: switching the helper on first shows a confirmation that can turn
 * it back off, and switching it off clears the drive_service_dont_show_again flag. The device name
 * is filled with the device model, spaces removed, whenever it is empty, both at creation and when
 * preferences are unbound. SummaryProviderForParent builds the parent entry's text from the same
 * two stored values.
 */
package jp.garmerix.drgps.pref;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import jp.garmerix.drgps.myzox.R;
import jp.garmerix.library.pref.PreferenceSummaryBase;

import prefs.PrefsReader;

public class PrefFragmentDrive extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener
{
    /**
     * Registers this fragment as the change listener of the helper switch only, so
     * onPreferenceChange always receives a Boolean.
     */
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey){
        setPreferencesFromResource(R.xml.pref_drive, rootKey);
        getPreferenceScreen().setIconSpaceReserved(false);
        useDrivePreference = (SwitchPreference)this.findPreference("USE_DRIVE_HELPER");
        this.useDrivePreference.setOnPreferenceChangeListener(this);
        EditTextPreference devPref = (EditTextPreference)findPreference("DIRVE_DEVNAME");
        PrefsReader.setupTextInput(devPref);

        // A missing or empty name is replaced with Build.MODEL minus spaces, e.g. "AB 12" becomes
        // "AB12".
        String devName = devPref.getText();
        if(devName == null || devName.equals(""))
            devPref.setText(Build.MODEL.replace(" ",""));

    }

    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        if((Boolean)newValue) {
            showAlertDialog();
        }else{
            // Turning the helper off resets the don't-show-again flag to false, written
            // asynchronously with apply.
            Context context = getContext().getApplicationContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("drive_service_dont_show_again", false);
            editor.apply();
        }
        return true;
    }

    /**
     * If the helper is on but the stored name is empty at unbind time, stores the model name so it
     * is not left blank; commit writes synchronously.
     */
    @SuppressLint("RestrictedApi")
    public void
    onUnbindPreferences()
    {
        SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean use = PrefsReader.getBoolean(prefs,"USE_DRIVE_HELPER", false);
        if(use && PrefsReader.getString(prefs,"DIRVE_DEVNAME","").equals(""))
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("DIRVE_DEVNAME", Build.MODEL.replace(" ",""));
            editor.commit();
        }
    }



    public void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), 0);
        builder.setTitle(R.string.pref_page_drive);
        builder.setMessage(R.string.drive_alert);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", null);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // setChecked(false) reverts the switch without calling onPreferenceChange again.
                useDrivePreference.setChecked(false);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Set in onCreatePreferences; the alert's cancel handler reads it.
     */
    private SwitchPreference useDrivePreference;

    public static class SummaryProviderForParent extends PreferenceSummaryBase{
        public SummaryProviderForParent(String defValue)
        {
            super(defValue);
        }

        /**
         * Returns "Not Used" when the helper is off, otherwise the switch title followed by the
         * device name, with the default text on a line above when that is not empty.
         */
        @Override
        public CharSequence provideSummary(Preference preference)
        {
            Context context = preference.getContext();
            SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
            boolean use = prefs.getBoolean("USE_DRIVE_HELPER",false);
            String text = "Not Used";
            if (use)
            {
                StringBuilder sb = new StringBuilder();
                sb.append(PreferenceSummaryBase.getBooleanOnTitle(context, "USE_DRIVE_HELPER", false, R.string.pref_use_drive_title));
                sb.append(" ");
                sb.append(PrefsReader.getString(prefs,"DIRVE_DEVNAME",""));
                text = sb.toString();
            }

            text = text.trim();
            if (m_defaultText.equals(""))
                return text;
            else
                return m_defaultText + "\n" + text;
        }
    }

}
