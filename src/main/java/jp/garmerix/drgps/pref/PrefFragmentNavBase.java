/*
 * Builds the GNSS constellation and augmentation settings screen and adapts it to the receiver
 * type stored in default shared preferences. onCreatePreferences works out receiver flags, hides
 * or locks switches, and pairs mutually exclusive switches through ExclusivePreferenceListener.
 * onPreferenceChange then clears SLAS whenever GPS is turned off and refuses to turn MADOCA on
 * unless MadocaValidate approves. SummaryProviderForParent lists each enabled system for the
 * parent screen.
 */
package jp.garmerix.drgps.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import app.bt.ReceiverSettings;

import jp.garmerix.drgps.myzox.R;
import jp.garmerix.library.pref.ExclusivePreferenceListener;
import jp.garmerix.library.pref.PreferenceSummaryBase;

import prefs.PrefsReader;

public class PrefFragmentNavBase extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener  {
    protected SwitchPreference m_swQzs;
    protected SwitchPreference m_swSlas;
    protected SwitchPreference swMadoca;
    /**
     * Hold the exclusive pairings, GLONASS/BeiDou and CLAS/MADOCA, created in onCreatePreferences.
     */
    protected ExclusivePreferenceListener m_singleSel = null;
    protected ExclusivePreferenceListener m_singleSel2 = null;


    public static class SummaryProviderForParent extends PreferenceSummaryBase {

        public SummaryProviderForParent(String text) {
            super(text);
        }

        @Override
        public CharSequence provideSummary(Preference prefernce) {
            Context ctx = prefernce.getContext();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
            // Each switch defaults to true, so a key with no stored value is still listed; the GPS
            // switch adds both "GPS QZSS".
            String str = "";
            if (  (getBooleanValue(ctx, "PREF_GNSS_GPS", true)) ) str += "GPS QZSS ";
            if (  (getBooleanValue(ctx, "PREF_GNSS_GLONASS", true)) ) str += "GLONASS ";
            if (  (getBooleanValue(ctx, "PREF_GNSS_Galileo", true)) ) str += "Galileo ";
            if (  (getBooleanValue(ctx, "PREF_GNSS_BeiDo", true)) ) str += "Beidou ";
            if (  (getBooleanValue(ctx, "PREF_GNSS_IMES", true)) ) str += "IMES ";
            if (  (getBooleanValue(ctx, "PREF_GNSS_SBAS", true)) ) str += "SBAS ";
            if (  (getBooleanValue(ctx, "PREF_QZSS_L1S", true)) ) str += "SLAS ";
            if (  (getBooleanValue(ctx, "PREF_QZSS_CLAS", true)) ) str += "CLAS ";
            if (  (getBooleanValue(ctx, "PREF_QZSS_MADOCA", true)) ) str += "MADOCA ";
            str = str.trim();
            if (m_defaultText.equals("")) return str;
            return new StringBuilder().append(m_defaultText).append("\n").append(str).toString();
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_nav, rootKey);
        final PreferenceScreen ps = getPreferenceScreen();
        ps.setIconSpaceReserved(false);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // b935m is set for DgPro1Rw or RzsD receivers, b911d for RzsD only, and SotBM13 when the
        // stored receiver type starts with "RZS.DC".
        boolean b935m = ReceiverSettings.isDgPro1RwReceiver(pref) | ReceiverSettings.isRzsDReceiver(pref);
        boolean b911d = ReceiverSettings.isRzsDReceiver(pref);
        boolean SotBM13 = false;
        String rtype =  PrefsReader.getStringPref(pref, "PREF_RECEIVER_TYPE", "");
        if (rtype.indexOf("RZS.DC") == 0)
            SotBM13 = true;


        SwitchPreference swGlonass = (SwitchPreference) findPreference("PREF_GNSS_GLONASS");
        m_swQzs =  (SwitchPreference) findPreference("PREF_GNSS_GPS");
        m_swQzs.setOnPreferenceChangeListener(this);
        SwitchPreference m_gnssGalile = (SwitchPreference) findPreference("PREF_GNSS_IMES");
        m_swSlas = (SwitchPreference) findPreference("PREF_QZSS_L1S");

        PreferenceCategory gr_freq= (PreferenceCategory) findPreference("PREF_GRP_FRQUENCY");
        // The frequency group is shown only for RzsD receivers whose type does not start with
        // "RZS.DC"; in every other case L5 is also turned off.
        gr_freq.setVisible(b911d && !SotBM13);

        if (!b911d || SotBM13)
            ((SwitchPreference) findPreference("PREF_FREQ_L5")).setChecked(false);

        // On b935m receivers the IMES switch is hidden and cleared, and SLAS is cleared when GPS
        // is off, the same rule onPreferenceChange applies.
        if (b935m) {
            swGlonass.setSummary("");
            m_gnssGalile.setVisible(false);
            m_gnssGalile.setChecked(false);

            if (!m_swQzs.isChecked()) m_swSlas.setChecked(false);

        } else {
            SwitchPreference swBeidou = (SwitchPreference) findPreference("PREF_GNSS_BeiDo");
            // Other receivers get GLONASS and BeiDou as an exclusive pair and cannot use SLAS.
            m_singleSel = new ExclusivePreferenceListener(swGlonass, swBeidou, true);
            m_swSlas.setEnabled(false);
            m_swSlas.setChecked(false);
        }

        // RzsD receivers also lose SLAS, after going through the b935m branch.
        if (b911d) {
            m_swSlas.setEnabled(false);
            m_swSlas.setChecked(false);
        }

        boolean clasReceiver = ReceiverSettings.isClasReceiver(pref);
        SwitchPreference SwCLAS = (SwitchPreference) findPreference("PREF_QZSS_CLAS");
        swMadoca = (SwitchPreference) findPreference("PREF_QZSS_MADOCA");
        swMadoca.setOnPreferenceChangeListener(this);
        m_singleSel2 = new ExclusivePreferenceListener(SwCLAS, swMadoca, true);
        // CLAS and MADOCA are enabled only for CLAS receivers or "RZS.DC" types.
        if (clasReceiver || SotBM13) SwCLAS.setEnabled(true);
        else SwCLAS.setEnabled(false);
        if (clasReceiver || SotBM13) swMadoca.setEnabled(true);
        else swMadoca.setEnabled(false);

        // MADOCA then ends up disabled and unchecked for every receiver, whatever the lines above
        // set.
        swMadoca.setEnabled(false);
        swMadoca.setChecked(false);
        if (!(clasReceiver || SotBM13)) {
            SwCLAS.setChecked(false);
            swMadoca.setChecked(false);
        } else {
            // CLAS-capable receivers get an empty SBAS summary.
            Preference swSBAS =  findPreference("PREF_GNSS_SBAS");
            swSBAS.setSummary("");
        }
    }

    public boolean MadocaValidate(int count) {

        // Returns false for any count, so the MADOCA check in onPreferenceChange rejects turning
        // MADOCA on.
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        // The value is cast to Boolean; this listener is set only on switch preferences here.
        boolean b = (Boolean) value;
        if ( (preference == swMadoca) && (b) )  {
            if (!MadocaValidate(0)) return false;
        }
        if ( (preference == m_swQzs) && (!b) )
            m_swSlas.setChecked(false);
        return true;
    }
}
