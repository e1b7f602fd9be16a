/*
 * Builds the RTK settings screen. It fills the RTCM type list according to the receiver kind and
 * attaches summary providers taken from the child screens. It also wires the rover and base
 * switches to onPreferenceChange, which enables or disables the dependent items and updates the
 * ExclusivePreferenceListener built over the P2P switch and the receiver-side NTRIP switch.
 * onCreatePreferences runs that handler once so the first display matches the stored values, and
 * onBindPreferences reapplies the P2P flag. onUnbindPreferences resets conflicting moving-base
 * roles, and back navigation is held while validationFailMessage returns text.
 */
package jp.garmerix.drgps.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import jp.garmerix.drgps.myzox.R;
import jp.garmerix.library.pref.ExclusivePreferenceListener;
import jp.garmerix.library.pref.MaskedSummaryProvider;
import jp.garmerix.library.pref.PreferenceSummaryBase;

import prefs.PrefsReader;
import app.bt.ReceiverSettings;

public class PrefFragmentRtk extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

	ListPreference m_rtcmType;
	SwitchPreference swNtripOnReceiver;
	SwitchPreference m_swBase;
	SwitchPreference m_swRover;
	SwitchPreference m_swP2P;
	ListPreference fcoordGen;

	ExclusivePreferenceListener m_singleSel;
	/**
	 * Stays null until onCreatePreferences has run; onBindPreferences checks for this before
	 * touching it.
	 */
	ExclusivePreferenceListener m_singleSelP2p = null;

	/**
	 * Labels and values are parallel arrays, so label i stores value i; in the three-entry list
	 * "3.2" is stored as "2" and "3.0/3.1" as "1".
	 */
	private String[] typeNmae;
	private String[] typeNmaeValues;
	boolean m_isMx5 = false;

	@Override
	public void onCreatePreferences(Bundle bundle, String rootKey) {

		setPreferencesFromResource(R.xml.pref_rtk, rootKey);
		PreferenceScreen mPreferenceScreen = getPreferenceScreen();
		mPreferenceScreen.setIconSpaceReserved(false);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		m_isMx5 = ReceiverSettings.isRzsDReceiver(pref);

		m_rtcmType = (ListPreference) findPreference("PREF_NTRIP_SRV_RTCM_TYPE");

		// Read before the entries are replaced, so a value that the new list cannot show can still
		// be detected below.
		int tmp = PrefsReader.getInt(pref, "PREF_NTRIP_SRV_RTCM_TYPE", 0);

		if(m_isMx5){
			typeNmae = new String[]{"3.2 (Default)", "3.0/3.1"};
			typeNmaeValues = new String[]{"0", "1"};
		}else{
			typeNmae = new String[]{"3.3 (Default)", "3.2 (F/W 4.1 or Later)", "3.0/3.1 (F/W 4.1 or Later)"};
			typeNmaeValues = new String[]{"0", "2", "1"};
		}

        m_rtcmType.setEntries(typeNmae);
        m_rtcmType.setEntryValues(typeNmaeValues);
		// The two-entry list has no "2", so a stored 2 is replaced with "0"; for example, a stored
		// 2 on this receiver kind makes the list show "3.2 (Default)".
		if(tmp == 2 && m_isMx5){
			m_rtcmType.setValue("0");
		}

		fcoordGen = (ListPreference) findPreference("PREF_STATION_POS_INFO");
		fcoordGen.setSummaryProvider(new MaskedSummaryProvider(getString(R.string.pref_base_pos_info_summary),""));

        PrefsReader.setupTextPreference((EditTextPreference) findPreference("PREF_P2P_PEER_ID"));

		m_swRover = (SwitchPreference) findPreference("PREF_NTRIP_USE");
		m_swBase = (SwitchPreference) findPreference("PREF_NTRIP_BASE");
		m_swP2P = (SwitchPreference) findPreference("PREF_P2P");
		m_swRover.setOnPreferenceChangeListener(this);
		m_swBase.setOnPreferenceChangeListener(this);

        // Each header row shows the settings of its child screen through that screen's own summary
        // provider.
        findPreference("PREF_NTRIP_CLT_H").setSummaryProvider(new PrefFragmentNtripCltBase.SummaryProviderForParent(""));
        findPreference("PREF_RTKBASE_POS").setSummaryProvider(new PrefFragmentPos.SummaryProviderForParent(""));
        findPreference("PREF_NTRIP_SRV_H").setSummaryProvider(new PrefFragmentNtripSrv.SummaryProviderForParent(""));

        findPreference("PREF_P2P_PEER_ID").setSummaryProvider(new MaskedSummaryProvider(getString(R.string.pref_rtk_p2p_id_summary),""));

		boolean usePhoneAsBase = ReceiverSettings.isRtkReceiverType(pref);
		swNtripOnReceiver = (SwitchPreference) findPreference("PREF_NTRIP_SRV_ON_WIFI");
		// The receiver-side NTRIP switch can only be changed when
		// ReceiverSettings.isRtkReceiverType is true.
		swNtripOnReceiver.setEnabled(usePhoneAsBase);

		m_singleSelP2p = new ExclusivePreferenceListener(m_swP2P , swNtripOnReceiver, m_swRover.isChecked());
		m_singleSel = new ExclusivePreferenceListener(m_swRover ,m_swBase, true);
		// The handler is called directly because change listeners only fire on user edits. It must
		// come after m_singleSelP2p is built, since the base branch dereferences it; that branch
		// also uses m_swRover.isChecked() for the rover-dependent items.
		onPreferenceChange(m_swBase, m_swBase.isChecked());
	}

	@Override
	public void onBindPreferences() {

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

		SwitchPreference swNtripOnWifi = (SwitchPreference) findPreference("PREF_NTRIP_SRV_ON_WIFI");
		// Reloads the switch from storage so a value written elsewhere is shown when the screen is
		// bound again.
		swNtripOnWifi.setChecked(PrefsReader.getBoolean(pref, "PREF_NTRIP_SRV_ON_WIFI", false));

		if(m_singleSelP2p != null) {
			// Reapplies the rover-driven flag to the P2P listener and replays its handler with the
			// current state of its second switch.
			m_singleSelP2p.exclusive = m_swRover.isChecked();
			m_singleSelP2p.onPreferenceChange(m_singleSelP2p.secondSwitch , m_singleSelP2p.secondSwitch.isChecked());
		}
	}

	@Override
	public void onUnbindPreferences() {

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = pref.edit();

        int moving_base_type = PrefsReader.getInt(pref, "PREF_MOVING_BASE_ROLE", 0);

		// Fall back to the default moving-base role when it conflicts with the NTRIP settings
		if (moving_base_type != 64) {
		    if (swNtripOnReceiver != null && swNtripOnReceiver.isChecked()) {
                editor.putString("PREF_MOVING_BASE_ROLE", "0");
            }
        }

        // With the rover on, roles 8 and 16 are also reset to "0"; for example, role 16 with the
        // receiver NTRIP switch off is still reset here.
        if (m_swRover != null && m_swRover.isChecked()) {
		if (moving_base_type == 8) {
                editor.putString("PREF_MOVING_BASE_ROLE", "0");
            }
            if (moving_base_type == 16) {
                editor.putString("PREF_MOVING_BASE_ROLE", "0");
            }
        }
		// Written synchronously, so the new role is stored before the screen is gone.
		editor.commit();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

        // newValue is the rover's new state, which is not yet stored, so rover items use newValue
        // and base items use m_swBase.isChecked().
        if (preference == m_swRover) {
            findPreference("PREF_NTRIP_CLT_H").setEnabled((boolean) newValue);

            findPreference("PREF_RTKBASE_POS").setEnabled(m_swBase.isChecked());
            findPreference("PREF_NTRIP_SRV_H").setEnabled(m_swBase.isChecked());
            findPreference("PREF_NTRIP_SRV_RTCM_TYPE").setEnabled(m_swBase.isChecked());
            m_singleSelP2p.exclusive = (boolean)newValue;
            m_singleSelP2p.onPreferenceChange(m_singleSelP2p.secondSwitch , m_singleSelP2p.secondSwitch.isChecked());

            // The NTRIP options group stays enabled while either role is on; turning the rover off
            // with the base off disables it.
            boolean enabled = m_swBase.isChecked() || (boolean)newValue;
            findPreference("PREF_GRP_NTRIP_OPT").setEnabled(enabled);

            findPreference("PREF_NTRIP_SRV_RTCM_INTERVAL").setEnabled(m_swBase.isChecked());
            findPreference("PREF_OUTPUT_RTCM_1008").setEnabled(m_swBase.isChecked());

            // Fixed-coordinate and beep settings are only available while the base switch is off.
            fcoordGen.setEnabled(!m_swBase.isChecked());
            findPreference("PREF_RTK_BEEP").setEnabled(!m_swBase.isChecked());
        }

        if (preference == m_swBase) {
            fcoordGen.setEnabled(!(boolean)newValue);
            findPreference("PREF_RTK_BEEP").setEnabled(!(boolean)newValue);

            findPreference("PREF_NTRIP_CLT_H").setEnabled(m_swRover.isChecked());
            findPreference("PREF_RTKBASE_POS").setEnabled((boolean)newValue);
            findPreference("PREF_NTRIP_SRV_H").setEnabled((boolean)newValue);
            findPreference("PREF_NTRIP_SRV_RTCM_TYPE").setEnabled((boolean)newValue);
            findPreference("PREF_NTRIP_SRV_RTCM_INTERVAL").setEnabled((boolean)newValue);
            findPreference("PREF_OUTPUT_RTCM_1008").setEnabled((boolean)newValue);
            // Turning the base on clears the P2P listener's flag, and turning it off sets it; its
            // handler is then replayed so the pair is updated at once.
            m_singleSelP2p.exclusive = !(boolean)newValue;
            m_singleSelP2p.onPreferenceChange(m_singleSelP2p.secondSwitch , m_singleSelP2p.secondSwitch.isChecked());

            boolean enabled = m_swRover.isChecked() || (boolean)newValue;
            findPreference("PREF_GRP_NTRIP_OPT").setEnabled(enabled);
        }
        // Always returns true, so every change is accepted and stored.
        return true;
    }


	/**
	 * Returns an empty string when valid, otherwise an error text. It reads swNtripOnReceiver, so
	 * it needs onCreatePreferences to have run. An empty SSID only counts for network type 0, the
	 * type that uses an SSID.
	 */
	public String validationFailMessage(){

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String ssid = PrefsReader.getString(pref, "PREF_WIFI_SSID", "");
		int networkType = PrefsReader.getInt(pref, "PREF_NETWORK_TYPE", 0);

		if(!swNtripOnReceiver.isChecked()) return "";

		if(ssid.equals("") && networkType == 0){
			return getContext().getString(R.string.pref_err_ntrip_ssid);
		}

		return "";
	}

	@Override
	public void onResume() {
		super.onResume();

		// The callback is tied to the view lifecycle, so it is removed when the view is destroyed.
		requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {

				String msg = validationFailMessage();
				// A non-empty message shows a toast and consumes the back press, keeping the user
				// on this screen.
				if(!msg.equals("")){
					Toast.makeText(getContext() , msg, Toast.LENGTH_SHORT).show();
					return;
				}

				// Disabling this callback before dispatching again lets the next handler perform
				// the back navigation instead of this one running again.
				setEnabled(false);
				requireActivity().getOnBackPressedDispatcher().onBackPressed();
			}
		});
	}

    public static class SummaryProviderForParent extends PreferenceSummaryBase{

        public SummaryProviderForParent(String defaultText) {
            super(defaultText);
        }

        @Override
        public CharSequence provideSummary(Preference preference) {

            Context context = preference.getContext();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

            boolean use = getBooleanValue(context, "PREF_NTRIP_USE", false);
            boolean base = getBooleanValue(context, "PREF_NTRIP_BASE", false);

            String summary = "";
            if(use){

                summary = "Rover: ";
                summary += PrefFragmentNtripCltBase.SummaryProviderForParent.getSummary(context) + " ";

                if(getBooleanValue(context, "PREF_RTK_BEEP", false)){
                    summary += "Sound ";
                }

            }

            if(base){

            	// This assignment replaces any rover text, so with both switches on the summary
            	// starts with "Base: ".
            	summary = "Base: ";

            	summary += PrefFragmentNtripSrv.SummaryProviderForParent.getSummary(context) + " ";

                summary += PrefFragmentPos.SummaryProviderForParent.getSummary(context) + " ";

                String type = pref.getString("PREF_NTRIP_SRV_RTCM_TYPE", "0");
                // Maps stored values to labels: "0" gives RTCM_Default, "1" gives RTCM_3.0/3.1 and
                // "2" gives RTCM_3.2; any other value adds nothing.
                if(type.equals("0")){
                    summary += "RTCM_Default ";
                }else if(type.equals("1")){
                    summary += "RTCM_3.0/3.1 ";
                }else if(type.equals("2")){
                    summary += "RTCM_3.2 ";
                }
                summary += getBooleanOnTitle(context, "PREF_OUTPUT_RTCM_1008", false, "RTCM_1008_ON\n");
            }

            // Receiver NTRIP and P2P details are shown only when at least one role is on.
            if(use || base){

				summary += getBooleanOnTitle(context, "PREF_NTRIP_SRV_ON_WIFI", false, R.string.use_reciever_ntrip_system);

				if (getBooleanValue(context, "PREF_P2P", false)) {
					summary += "\n";
					summary += getBooleanOnTitle(context, "PREF_P2P", false, R.string.pref_rtk_p2p_title);
					summary += PrefsReader.getString(pref, "PREF_P2P_PEER_ID", "") + "\n";
				}
            }
            
            // Trimming removes trailing spaces and newlines; if nothing is left, "<Not use>" is
            // shown.
            summary = summary.trim();
            if(summary.equals("")){
                summary = "<Not use>";
            }

            // A non-empty default text is placed on its own line above the generated summary.
            if(m_defaultText.equals("")){
                return summary;
            }

            return m_defaultText + "\n" + summary;
        }
    }
}
