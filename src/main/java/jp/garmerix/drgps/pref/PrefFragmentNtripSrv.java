/*
 * Builds the NTRIP server settings screen from an XML resource and ties the caster-type list to
 * the host, port, mount point, city and password fields that depend on it. onCreatePreferences
 * stores each looked-up field in an instance field, registers this fragment as the list's change
 * listener, then calls onPreferenceChange once with the stored value so the fields' enabled state,
 * text and password summary match before any edit. The nested provider reads the saved values
 * straight from the default shared preferences to describe the server as host:port/mountpoint on a
 * parent screen.
 */
package jp.garmerix.drgps.pref;

import input.EditTextBinder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import app.tiles.NumberParser;

import jp.garmerix.drgps.myzox.R;
import jp.garmerix.library.pref.MaskedSummaryProvider;
import jp.garmerix.library.pref.PreferenceSummaryBase;

import prefs.PrefsReader;

public class PrefFragmentNtripSrv extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {
    /**
     * Set only in onCreatePreferences and read by onPreferenceChange, so they are null until the
     * preferences have been created.
     */
    EditTextPreference fhost;
    EditTextPreference fport;
    EditTextPreference fmoutPoint;
    EditTextPreference fpasswd;
    EditTextPreference fcity;
    ListPreference fcasterType;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_ntrip_srv, rootKey);
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        preferenceScreen.setIconSpaceReserved(false);

        // The assignment inside each call keeps the looked-up field for later use by
        // onPreferenceChange.
        PrefsReader.setupTextField(fhost = (EditTextPreference) findPreference("PREF_NTRIP_SRV_HOST"));
        PrefsReader.setupIntegerField(fport = (EditTextPreference) findPreference("PREF_NTRIP_SRV_PORT"));
        PrefsReader.setupTextField(fmoutPoint = (EditTextPreference) findPreference("PREF_NTRIP_SRV_MOUNTPOINT"));
        PrefsReader.setupTextField(fcity = (EditTextPreference) findPreference("PREF_NTRIP_NEAREST_CITY"));
        fcity.setSummaryProvider(new MaskedSummaryProvider(getString(R.string.pref_near_city_summary), ""));
        (fpasswd = (EditTextPreference) findPreference("PREF_NTRIP_SRV_PASSWORD")).setOnBindEditTextListener(new EditTextBinder(8));

        fcasterType = (ListPreference) findPreference("PREF_NTRIP_SRV_HOST_TYPE");
        // Only the caster-type list is null-checked; without it the dependent fields keep their
        // XML state and no listener is registered.
        if (null != fcasterType) {
            fcasterType.setOnPreferenceChangeListener(this);
            // Apply the current caster type to the dependent fields
            onPreferenceChange(fcasterType, fcasterType.getValue());
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (fcasterType == preference) {
            // Value "1" fixes host and port, clears the mount point and locks all three. "2" locks
            // host and port, resets the mount point to RTCM3 and clears and disables the city. Any
            // other value re-enables every field without touching its text.
            int newid = NumberParser.parseInt((String) newValue);
            String passwd = fpasswd.getText();
            // The summary never shows the password itself: any non-empty stored text becomes
            // "***...", while null or empty gives "Not set".
            String pswdstr = "Not set";
            Context context = preference.getContext();
            if (passwd != null && passwd.length() != 0) {
                pswdstr = "***...";
            }
            String summary;
            switch (newid) {
                // Because this also runs at creation, the fixed texts are written again each time
                // the screen opens with this type selected.
                case 1:
                    fhost.setText("ntrip1.caster.example");
                    fport.setText("2101");
                    fmoutPoint.setText("");
                    fhost.setEnabled(false);
                    fport.setEnabled(false);
                    fmoutPoint.setEnabled(false);
                    fcity.setEnabled(true);
                    summary = context.getString(R.string.pref_caster_passwd2_summary) + "\n" + pswdstr;
                    fpasswd.setSummary(summary);
                    break;
                case 2:
                    fhost.setEnabled(false);
                    fport.setEnabled(false);
                    fmoutPoint.setEnabled(true);
                    fmoutPoint.setText("RTCM3");
                    fcity.setEnabled(false);
                    fhost.setText("0.0.0.0");
                    fport.setText("2101");
                    fcity.setText("");
                    summary = context.getString(R.string.pref_caster_passwd2_summary) + "\n" + pswdstr;
                    fpasswd.setSummary(summary);
                    break;
                default:
                    fhost.setEnabled(true);
                    fport.setEnabled(true);
                    fcity.setEnabled(true);
                    fmoutPoint.setEnabled(true);
                    summary = context.getString(R.string.pref_caster_passwd_summary) + "\n" + pswdstr;
                    fpasswd.setSummary(summary);
                    break;
            }
        }
        // Returning true lets the framework store the new list value; the field changes above
        // happen before that store.
        return true;
    }

    public static class SummaryProviderForParent extends PreferenceSummaryBase {
        public static String getSummary(Context context) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // Missing keys fall back to an empty host, port 2101 and an empty mount point. For
            // example, host h, port 2101 and mount point M give "h:2101/M".
            String sum = "" + PrefsReader.getStringPref(sp, "PREF_NTRIP_SRV_HOST", "") + ":" + PrefsReader.getStringPref(sp, "PREF_NTRIP_SRV_PORT", "2101");
            sum = (sum + "/" + PrefsReader.getStringPref(sp, "PREF_NTRIP_SRV_MOUNTPOINT", "")).trim();
            if (sum.equals("")) {
                return "<Do not output>";
            } else {
                return sum;
            }
        }

        @Override
        public CharSequence provideSummary(Preference preference) {
            String sum = getSummary(preference.getContext());
            // A non-empty base text is shown as a first line above the computed server string.
            if (m_defaultText.equals("")) {
                return sum;
            } else {
                return m_defaultText + "\n" + sum;
            }
        }

        public SummaryProviderForParent(String defValue) {
            super(defValue);
        }
    }

}
