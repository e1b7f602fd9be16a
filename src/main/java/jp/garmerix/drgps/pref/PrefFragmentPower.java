/*
 * Power settings screen loaded from an XML resource. The power-on and power-off switches are
 * disabled for a DgPro1Rw receiver and then hidden for every receiver. The nested provider
 * summarises the screen-off option for a parent screen.
 */
package jp.garmerix.drgps.pref;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import app.bt.ReceiverSettings;

import jp.garmerix.drgps.myzox.R;
import jp.garmerix.library.pref.PreferenceSummaryBase;

public class PrefFragmentPower extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_power, rootKey);
        final PreferenceScreen preferenceScreen = getPreferenceScreen();
        preferenceScreen.setIconSpaceReserved(false);

        boolean isDgPro = ReceiverSettings.isDgPro1RwReceiver(PreferenceManager.getDefaultSharedPreferences(getActivity()));
        Preference swOnGPS = findPreference("PREF_PMS_CFG_POWER_ON");
        swOnGPS.setEnabled(!isDgPro);
        Preference swOffGPS = findPreference("PREF_PMS_CFG_POWER_OFF");
        swOffGPS.setEnabled(!isDgPro);

        // Hiding happens after the enable step and applies whatever the receiver type.
        swOnGPS.setVisible(false);
        swOffGPS.setVisible(false);

    }

    public static class SummaryProviderForParent extends PreferenceSummaryBase {

        @Override
        public CharSequence provideSummary(Preference preference) {
            Context context = preference.getContext();
            // Shows the text that getBooleanOnTitle returns for this key and string; trimming
            // removes the leading spaces, so an empty result gives an empty summary.
            String sum = ("   " + getBooleanOnTitle(context, "PREF_MSG_RATE_SCR_OFF", false, R.string.pref_f9p_power_off)).trim();
            // A non-empty base text goes on a first line above the computed value.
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
