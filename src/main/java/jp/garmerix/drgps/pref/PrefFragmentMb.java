/*
 * Configures the moving-base settings screen around a role stored as a decimal string of bit
 * flags. For receivers that ReceiverSettings.isRwsDcmReceiver matches, the role is forced to "64",
 * the channel and Bluetooth RTCM entries are hidden, and the direction choices come from F9H
 * arrays. For other receivers, role changes drive the enabled states through onPreferenceChange,
 * which also runs once at creation. On unbind, any role other than 0 and 64 turns off NTRIP
 * preferences, and SummaryProviderForParent builds the parent-screen line from the stored role.
 */
package jp.garmerix.drgps.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import app.bt.ReceiverSettings;

import jp.garmerix.drgps.myzox.R;
import jp.garmerix.library.pref.MaskedSummaryProvider;
import jp.garmerix.library.pref.PreferenceSummaryBase;

import prefs.PrefsReader;

public class PrefFragmentMb extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener  {
    private ListPreference m_role;
    private ListPreference m_direction;
    /**
     * Set in onCreatePreferences and used again by onBindPreferences to choose the fallback role.
     */
    private boolean hasF9h;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_mb, rootKey);
        final PreferenceScreen ps = getPreferenceScreen();
        ps.setIconSpaceReserved(false);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        m_direction = (ListPreference) findPreference("PREF_MOVING_BASE_ROVER_DIRECTION");
        hasF9h = ReceiverSettings.isRwsDcmReceiver(pref);


        m_role = (ListPreference) findPreference("PREF_MOVING_BASE_ROLE");
        m_role.setSummaryProvider(new MaskedSummaryProvider(getString(R.string.pref_mb_role_summary), ""));

        if (hasF9h) {
            m_direction.setEnabled(true);
            // In this branch the role is fixed and locked, and no change listener is attached to
            // it.
            m_role.setEnabled(false);
            m_role.setValue("64");
            findPreference("PREF_MOVING_BASE_CHANNLE").setVisible(false);
            findPreference("PREF_MB_RTCM_BT_OUT").setVisible(false);

            m_direction.setEntries(m_direction.getContext().getResources().getTextArray(R.array.mbRoverDirectionF9H));
            m_direction.setEntryValues(m_direction.getContext().getResources().getTextArray(R.array.mbRoverDirectionValuesF9H));
        } else {
            m_role.setOnPreferenceChangeListener(this);
            // Runs the handler with the stored role so the dependent entries start in the right
            // enabled state.
            onPreferenceChange(m_role, m_role.getValue());

            ListPreference p = (ListPreference) findPreference("PREF_MOVING_BASE_CHANNLE");
            p = (ListPreference) findPreference("PREF_MOVING_BASE_CHANNLE");
            p.setSummaryProvider(new MaskedSummaryProvider(getString(R.string.pref_mb_id_summary), "Ch"));

        }
    }
    @Override
    public void onUnbindPreferences() {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (m_role != null) {
            // The role is read from the widget and must be a numeric string.
            int role = Integer.parseInt(m_role.getValue());
            // Any role besides 0 and 64 turns off PREF_NTRIP_SRV_ON_WIFI, and role 8 also turns
            // off PREF_NTRIP_USE; commit writes synchronously.
            if ((role != 0) && (role != 64)) {
                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean("PREF_NTRIP_SRV_ON_WIFI", false);
                if (role == 8)
                    edit.putBoolean("PREF_NTRIP_USE", false);
                edit.commit();
            }
        }
    }

    @Override
    public void onBindPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        ((ListPreference) findPreference("PREF_MOVING_BASE_ROLE")).setValue( PrefsReader.getStringPref(prefs, "PREF_MOVING_BASE_ROLE", hasF9h ? "64" : ""));
    }
    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        String val = (value == null)? "" : (String)value;
        // Expects a numeric string; a null or empty value becomes "" and Integer.parseInt throws
        // NumberFormatException.
        int role = Integer.parseInt(val);

        // The mask 0x58 covers 0x40, 0x10 and 0x08: role 16 gives 16 & 0x58 = 16, which enables
        // direction, while role 32 gives 0 and disables it.
        m_direction.setEnabled((role & 0x58) > 0);
        findPreference("PREF_MB_RTCM_BT_OUT").setEnabled((role & 0x20) > 0);   // bt rtcm flag bit on
        // The channel applies to any active role without bit 0x40, e.g. 8 or 32 enable it, but 0
        // and 64 do not.
        findPreference("PREF_MOVING_BASE_CHANNLE").setEnabled((role != 0) && ((role & 0x40) == 0));
        if (role == 0x10) {
            m_direction.setValue("2");
        }

        return true;
    }
    public static class SummaryProviderForParent extends PreferenceSummaryBase {

        public SummaryProviderForParent(String text) {
            super(text);
        }

        @Override
        public CharSequence provideSummary(Preference prefernce) {
            Context ctx = prefernce.getContext();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
            StringBuilder sb = new StringBuilder();
            // A role of 0 or less shows "<Not use>". A positive role shows its label, then the
            // channel unless the role is 64, then the direction for roles 8, 16 or 64, or for role
            // 32 the RTCM-over-Bluetooth note when that flag (default true) is on.
            int role = PrefsReader.getIntPref(pref, "PREF_MOVING_BASE_ROLE", 0);
            if (role > 0) {
                sb.append(getListValue(ctx, "PREF_MOVING_BASE_ROLE", "0", R.array.mbRoleValues, R.array.mbRole) );
                sb.append(" ");
                if (role != 64) {
                    // The same value array serves for both lookup and label, so the raw channel
                    // value is shown, followed by "ch".
                    sb.append(getListValue(ctx, "PREF_MOVING_BASE_CHANNLE", "0", R.array.mbChannelValues, R.array.mbChannelValues) );
                    sb.append("ch ");
                }
                if ((role == 8) || (role == 16) || (role == 64)) {
                    sb.append(getListValue(ctx, "PREF_MOVING_BASE_ROVER_DIRECTION", "0", R.array.mbRoverDirectionValues, R.array.mbRoverDirection) );
                    sb.append(" ");
                } else if (role == 32) {
                    if ( getBooleanValue(ctx,"PREF_MB_RTCM_BT_OUT", true)) sb.append("RTCM via BT ");
                }

            } else {
                sb.append("<Not use>");
            }
            String str = sb.toString().trim();
            if (m_defaultText.equals("")) return str;
            return new StringBuilder().append(m_defaultText).append("\n").append(str).toString();
        }
    }
}
