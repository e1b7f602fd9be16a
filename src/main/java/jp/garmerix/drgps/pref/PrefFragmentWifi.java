/*
 * Drives the network settings screen from the network-type list. Type "0" shows the SSID, password
 * and IP fields, "1" shows only the password, and other types show the DHCP and IP fields but not
 * the SSID or password. The DHCP switch disables the static address fields, and entering a
 * 192.168. address fills in the mask. onUnbindPreferences clears the static addresses while DHCP
 * is on, and the nested summary provider builds a one-line description from the stored values.
 */
package jp.garmerix.drgps.pref;

import input.EditTextBinder;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import jp.garmerix.drgps.myzox.R;
import jp.garmerix.library.pref.MaskedSummaryProvider;
import jp.garmerix.library.pref.PreferenceSummaryBase;

import prefs.PrefsReader;

public class PrefFragmentWifi extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

    private ListPreference m_network;
    private SwitchPreference m_dhcp;
    private EditTextPreference m_ip;
    private EditTextPreference m_mask;
    private EditTextPreference m_gateway;

    private EditTextPreference m_ssid;
    private EditTextPreference m_passwd;

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {

        setPreferencesFromResource(R.xml.pref_wifi, rootKey);
        getPreferenceScreen().setIconSpaceReserved(false);

        m_network =  (ListPreference) findPreference("PREF_NETWORK_TYPE");
        // The same handler below is used for the network list, the DHCP switch and the IP address,
        // telling them apart by identity.
        m_network.setSummaryProvider(new MaskedSummaryProvider(getString(R.string.reciever_ethernet_summary),""));
        m_network.setOnPreferenceChangeListener(this);
        
        m_ssid = (EditTextPreference) findPreference("PREF_WIFI_SSID");
        PrefsReader.setupTextPreference(m_ssid);

        m_passwd = (EditTextPreference) findPreference("PREF_WIFI_PASSWD");
        // Each EditTextBinder is attached to the edit dialog when it is bound, so it applies to
        // every edit.
        m_passwd.setOnBindEditTextListener(new EditTextBinder(8));

        m_dhcp = (SwitchPreference) findPreference("PREF_WIFI_DHCP");
        m_dhcp.setOnPreferenceChangeListener(this);

        m_ip = (EditTextPreference) findPreference("PREF_WIFI_IP_ADDR");
        m_mask = (EditTextPreference) findPreference("PREF_WIFI_IP_MASK");
        m_gateway = (EditTextPreference) findPreference("PREF_WIFI_GATEWAY");

        m_ip.setOnBindEditTextListener(new EditTextBinder(10));
        m_ip.setOnPreferenceChangeListener(this);
        m_mask.setOnBindEditTextListener(new EditTextBinder(10));
        m_gateway.setOnBindEditTextListener(new EditTextBinder(10));

        // Called directly with the current values because listeners only fire on user edits, so
        // the first display needs the same enablement and visibility.
        onPreferenceChange(m_dhcp , m_dhcp.isChecked());
        onPreferenceChange(m_network , m_network.getValue());
    }

    @SuppressLint("RestrictedApi")
	@Override
    public void onUnbindPreferences() {

        // While DHCP is on, the static address, mask and gateway are cleared and committed
        // synchronously, so old static values are not kept.
        if(m_dhcp != null && m_dhcp.isChecked()){
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("PREF_WIFI_IP_ADDR", "");
            editor.putString("PREF_WIFI_IP_MASK", "");
            editor.putString("PREF_WIFI_GATEWAY", "");
            editor.commit();
        }

        super.onUnbindPreferences();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        if(preference == m_dhcp) {
            // DHCP on disables the three static fields, and DHCP off enables them.
            m_ip.setEnabled(!(boolean)newValue);
            m_mask.setEnabled(!(boolean)newValue);
            m_gateway.setEnabled(!(boolean)newValue);
        }

        if(preference == m_ip) {
            if( ((String) newValue).indexOf("192.168.") >= 0){
                m_mask.setText("255.255.255.0");
            }
        }

        if(preference == m_network) {
            // Only type "0" shows the SSID; the password is shown for "0" and "1", and type "1"
            // hides the DHCP and address fields.
            m_ssid.setVisible(((String)newValue).equals("0"));
            m_passwd.setVisible(((String)newValue).equals("0") || ((String)newValue).equals("1"));
            m_dhcp.setVisible(!((String)newValue).equals("1"));
            m_ip.setVisible(!((String)newValue).equals("1"));
            m_mask.setVisible(!((String)newValue).equals("1"));
            m_gateway.setVisible(!((String)newValue).equals("1"));
        }
        // Always accepts the change so the new value is stored.
        return true;
    }

    public static class SummaryProviderForParent extends PreferenceSummaryBase {

        public SummaryProviderForParent(String defaultText) {
            super(defaultText);
        }

        @Override
        public CharSequence provideSummary(Preference preference) {

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(preference.getContext());


            // The opening text depends on the type: 1 gives "WiFI AP", 2 gives "ETH:", and any
            // other value keeps "WiFI ST SSID:".
            int networkType = PrefsReader.getInt(pref, "PREF_NETWORK_TYPE", 0);
            String ssid = PrefsReader.getString(pref, "PREF_WIFI_SSID", "");
			String passwd = PrefsReader.getString(pref, "PREF_WIFI_PASSWD", "");

            String summary = "WiFI ST SSID:";
            if(networkType == 1){
                summary = "WiFI AP: passwd:";
                // The password is replaced by a fixed string whatever its length, so neither it
                // nor its length is shown.
                summary += passwd.equals("") ? "" : "***********";
            }else if(networkType == 2){
                summary = "ETH:";
            }

            // Type 0 without an SSID shows "<Not set>" and skips the DHCP details.
            if(ssid.equals("") && networkType == 0){
            	summary = "<Not set>";
            }else if(networkType == 0 || networkType == 2) {

				if(networkType == 0){
					summary += ssid;
				}
                // DHCP defaults to on, so no address details are shown until it is turned off.
                boolean dhcp = PrefsReader.getBoolean(pref, "PREF_WIFI_DHCP", true);

                summary += " Dhcp:" + (dhcp ? "On" : "Off");
                if(!dhcp){
                    summary  += " Ip:" + PrefsReader.getString(pref, "PREF_WIFI_IP_ADDR", "");
                    summary += " Mask:" + PrefsReader.getString(pref, "PREF_WIFI_IP_MASK", "");
                    summary += " Geteway:" + PrefsReader.getString(pref, "PREF_WIFI_GATEWAY", "");
                }
            }

            summary = summary.trim();
            // A non-empty default text is placed on its own line above the generated summary.
            if(m_defaultText.equals("")){
                return summary;
            }

            return m_defaultText + "\n" + summary;
        }
    }
}
