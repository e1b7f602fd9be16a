/*
 * Sets up the test-mode screen by enabling or hiding items according to the receiver-type checks
 * from ReceiverSettings. When the screen is unbound with the PREF_GEOID_VER2011 switch on, it sets
 * GeoidGrid.geoidVersion from the stored geoid settings. It then starts a GeoidDownloader if
 * GeoidGrid reports the data as not installed. The nested summary provider lists each enabled test
 * flag on its own line.
 */
package jp.garmerix.drgps.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import app.waypoint.GeoidDownloader;
import app.waypoint2.GeoidGrid;

import jp.garmerix.drgps.myzox.R;
import jp.garmerix.library.pref.MaskedSummaryProvider;
import jp.garmerix.library.pref.PreferenceSummaryBase;

import prefs.PrefsReader;
import app.bt.ReceiverSettings;

public class PrefFragmentTestmode extends PreferenceFragmentCompat{

	/**
	 * Kept so onUnbindPreferences can check the switch state; it is null until onCreatePreferences
	 * runs.
	 */
	private SwitchPreference fjgeoid;

	@Override
	public void onCreatePreferences(Bundle bundle, String rootKey) {

		setPreferencesFromResource(R.xml.pref_testmode, rootKey);

		PreferenceScreen mPreferenceScreen = getPreferenceScreen();
		mPreferenceScreen.setIconSpaceReserved(false);

        SharedPreferences pref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getActivity());

        boolean isRtkReceiver = ReceiverSettings.isRtkReceiverType(pref);
        boolean isRzsDBoard = ReceiverSettings.isRzsDReceiver(pref);
        boolean isDgPro1RwBoard = ReceiverSettings.isDgPro1RwReceiver(pref);
        boolean isDgPro1 = ReceiverSettings.isDgPro1Receiver(pref);

        PrefsReader.getBoolean(pref, "PREF_NTRIP_BASE", false);

        // Items that need this flag are enabled when the receiver is either of the two board
        // types.
        boolean isBase = isRzsDBoard || isDgPro1RwBoard;
        boolean isDgPro1Droger = ReceiverSettings.isDroggerOrRwsReceiver(pref);

        findPreference("PREF_STATIC_HOLD").setEnabled(isDgPro1);
        findPreference("PREF_NTRIP_CLIENT_SIMPLE").setEnabled(isBase);
        findPreference("PREF_USE_MSM7_OUT").setEnabled(isBase);

        fjgeoid = (SwitchPreference) findPreference("PREF_GEOID_VER2011");
		findPreference("PREF_STATIC_ROVER").setEnabled(isDgPro1RwBoard);

        findPreference("PREF_SAVE_HOST_NAME").setEnabled(isRtkReceiver);
        // With isBase defined as RzsD or DgPro1Rw, this is true only for a DgPro1Rw board that is
        // not also RzsD.
        findPreference("PREF_DISBALE_BEIDOU_GEO").setEnabled(isBase & !isRzsDBoard);
        findPreference("PREF_DISABLE_DMP_LEARNING").setEnabled(isRtkReceiver);

        findPreference("PREF_U_BLOX_M8P").setEnabled(!isDgPro1);
		findPreference("PREF_U_BLOX_M9N").setEnabled(!isDgPro1);

        // Both categories are hidden for every receiver type.
        findPreference("KEY_CAT_DGPRO1FACTORY").setVisible(false);
        findPreference("KEY_CAT_UBLOX").setVisible(false);
        // This second call on PREF_STATIC_HOLD overrides the earlier one, so the item follows
        // isDroggerOrRwsReceiver.
        findPreference("PREF_STATIC_HOLD").setEnabled(isDgPro1Droger);
        findPreference("PREF_NAV5_DYNAMICS").setEnabled(isDgPro1Droger | isRzsDBoard);
        findPreference("PREF_NAV5_DYNAMICS").setSummaryProvider(new MaskedSummaryProvider(getString(R.string.pref_nav5_dynamics_summary),""));
    }

	@Override
	public void onUnbindPreferences() {

		// Geoid handling runs only when the switch is on at the moment the screen is unbound.
		if(fjgeoid != null && fjgeoid.isChecked()){

			FragmentActivity activity = getActivity();
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
			int latLonType = Integer.parseInt(sp.getString("PREF_LATLON_UNIT", "0"));
			int junitMode = Integer.parseInt((sp.getString("PREF_JUNIT_NUM", "1")));

			if (sp.getBoolean("PREF_USE_JPN_GEOID", false)) {
				boolean use_jpn_geoid_ver2011 = sp.getBoolean("PREF_GEOID_VER2011", false);
				// The PREF_GEOID_VER2011 value chooses between 220 and 240; the version is 0
				// whenever PREF_USE_JPN_GEOID is off.
				GeoidGrid.geoidVersion = use_jpn_geoid_ver2011 ? 220 : 240;
			}else{
				GeoidGrid.geoidVersion = 0;
			}
			GeoidGrid.getFilePath(activity);
			// The download starts only when GeoidGrid reports no installed data for the version
			// set above.
			if(!GeoidGrid.isInstalled(getActivity())){
				GeoidDownloader de = new GeoidDownloader();
				de.start2(getActivity(),null);
			}
		}
	}

    public static class SummaryProviderForParent extends PreferenceSummaryBase {

        public SummaryProviderForParent(String defaultText) {
            super(defaultText);
        }

        @Override
        public CharSequence provideSummary(Preference preference) {

            Context context = preference.getContext();
            SharedPreferences pref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
			// Each flag adds its line only when true; the final trim removes the last newline, and
			// the result is empty if no flag is set.
			String summary = getBooleanOnTitle(context, "PREF_STATIC_HOLD", false, "Static hold\n");
			summary += getBooleanOnTitle(context, "PREF_IGNORE_RTKROLE_FOR_RAWLOG", false, "Force enable raw data logging\n");
			summary += getBooleanOnTitle(context, "PREF_NTRIP_CLIENT_SIMPLE", false, "Simple Ntrip Client\n");
			summary += getBooleanOnTitle(context, "PREF_USE_MSM7_OUT", false, "Output Rtcm msm7\n");
			summary += getBooleanOnTitle(context, "PREF_STATIC_ROVER", false, "Fixed position Rover\n");
			summary += getBooleanOnTitle(context, "PREF_DISABLE_DMP_LEARNING", false, "Disable compass offset learning\n");
			summary += getBooleanOnTitle(context, "PREF_U_BLOX_M8P", false, "Using M8P\n");
			summary += getBooleanOnTitle(context, "PREF_U_BLOX_M9N", false, "Using M9N\n");
			summary += getBooleanOnTitle(context, "FACTORY_MODE", false, "Factory mode\n");

            summary = summary.trim();
            if(m_defaultText.equals("")){
                return summary;
            }
            return m_defaultText + "\n" + summary;
        }
    }
}
