/*
 * Base-position settings screen that chooses between survey-in mode and a fixed antenna position,
 * and can fill that position from a waypoint picked in DataActivity. onCreatePreferences loads the
 * fields, disables the survey-in category for an RzsD receiver, and applies the switch's current
 * state through onPreferenceChange. Clicking the waypoint item starts DataActivity with mode 1003
 * and request code 0. onActivityResult parses the waypoint XML it returns and writes latitude,
 * longitude, heights and the position-info choice into the stored fields. The nested provider
 * builds a one-line description of the chosen mode for a parent screen.
 */
package jp.garmerix.drgps.pref;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import app.bt.ReceiverSettings;

import gpx.Waypoint;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jp.garmerix.drgps.DataActivity;
import jp.garmerix.drgps.myzox.R;
import jp.garmerix.library.pref.MaskedSummaryProvider;
import jp.garmerix.library.pref.PreferenceSummaryBase;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import prefs.PrefsReader;
import java.util.Locale;

public class PrefFragmentPos extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {
    /**
     * Looked up in onCreatePreferences; onActivityResult and onPreferenceChange rely on them being
     * set.
     */
    private SwitchPreference m_swServeyin;
    private ListPreference m_posInfo;
    private EditTextPreference m_edtLat;
    private EditTextPreference m_edtLon;
    private EditTextPreference m_edtHeight;
    private EditTextPreference m_edtAntHeight;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches the waypoint picker launch; the result code is not checked, so
        // any returned intent carrying a "Waypoint" extra is used.
        if (requestCode == 0 && data != null) {
            if (data.hasExtra("Waypoint")) {
                Waypoint w = new Waypoint();
                try {
                    String text = data.getStringExtra("Waypoint");
                    InputSource source = new InputSource(new StringReader(text));
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // Entity references stay as unexpanded nodes in the parsed tree rather than
                    // being replaced by their text.
                    factory.setExpandEntityReferences(false);
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document document = builder.parse(source);
                    w.readElement(document.getDocumentElement());
                    // Locale.US keeps a dot as the decimal separator whatever the device locale.
                    // For example, latitude 35.5 is stored as "35.5000000000" and a height of 12.3
                    // as "12.3000".
                    m_edtLat.setText(String.format(Locale.US, "%.10f", w.lat));
                    m_edtLon.setText(String.format(Locale.US, "%.10f", w.lon));
                    m_edtHeight.setText(String.format(Locale.US, "%.4f", w.ellipsoidHeight()));
                    m_edtAntHeight.setText(String.format(Locale.US, "%.4f", w.antennaHeightNote));
                    // Mapping: "Unknown" gives "2", any text containing JGD gives "3", anything
                    // else gives "1".
                    if (!w.coordGeneration.equals("Unknown")) {
                        if (w.coordGeneration.indexOf("JGD") >= 0)
                            m_posInfo.setValue("3");
                        else
                            m_posInfo.setValue("1");
                    } else {
                        m_posInfo.setValue("2");
                    }
                } catch (Exception e) {
                    // Any parse or read failure only shows its message; fields set before the
                    // failure keep their new text.
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
        // The superclass receives every result, including ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_pos, rootKey);
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        preferenceScreen.setIconSpaceReserved(false);

        boolean isRzsD = ReceiverSettings.isRzsDReceiver(PreferenceManager.getDefaultSharedPreferences(getActivity()));

        PreferenceCategory preferenceCategory2 = (PreferenceCategory) findPreference("PREF_SURVEYIN");
        // The whole survey-in category is disabled for an RzsD receiver, and the switch is also
        // turned off below.
        preferenceCategory2.setEnabled(!isRzsD);

        EditTextPreference editTextPreference2 = (EditTextPreference) findPreference("PREF_SURVEYIN_MIN_DUR");
        PrefsReader.setupIntegerField(editTextPreference2);
        EditTextPreference editTextPreference3 = (EditTextPreference) findPreference("PREF_SURVEYIN_ACC_LIMIT");
        PrefsReader.setupIntegerField(editTextPreference3);

        m_edtLat = (EditTextPreference) findPreference("PREF_TMODE_LAT");
        PrefsReader.setupDecimalField(m_edtLat);
        m_edtLon = (EditTextPreference) findPreference("PREF_TMODE_LON");
        PrefsReader.setupDecimalField(m_edtLon);
        m_edtHeight = (EditTextPreference) findPreference("PREF_TMODE_HEIGHT");
        PrefsReader.setupDecimalField(m_edtHeight);
        m_edtAntHeight = (EditTextPreference) findPreference("PREF_TMMODE_ANT_HEIGHT");
        PrefsReader.setupDecimalField(m_edtAntHeight);
        m_edtAntHeight.setSummaryProvider(new MaskedSummaryProvider(getString(R.string.pref_base_pos_ant_h_summary), ""));

        m_posInfo = (ListPreference) findPreference("PREF_TMODE_POS_INFO");
        m_posInfo.setSummaryProvider(new MaskedSummaryProvider(getString(R.string.pref_tmode_pos_info_title_summary), ""));

        m_swServeyin = (SwitchPreference) findPreference("PREF_SURVEYIN_MODE");
        m_swServeyin.setOnPreferenceChangeListener(this);
        if (isRzsD) {
            // setChecked also writes the stored value, so survey-in stays off for this receiver
            // even outside this screen.
            m_swServeyin.setChecked(false);
        }
        // Called directly because setChecked does not invoke the change listener; this syncs the
        // dependent fields with the switch's state.
        onPreferenceChange(m_swServeyin, m_swServeyin.isChecked());


        final Preference Wp = (Preference) findPreference("PREF_TMODE_FROM_WP");
        Wp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getContext(), DataActivity.class);
                intent.putExtra("mode", 1003);
                // The waypoint comes back through onActivityResult with request code 0.
                startActivityForResult(intent, 0);
                return false;
            }
        });
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == m_swServeyin) {
            // A SwitchPreference delivers its new value as a Boolean, which this cast unboxes.
            boolean check = (boolean) newValue;

            Preference editTextPreference = findPreference("PREF_SURVEYIN_MIN_DUR");
            editTextPreference.setEnabled(check);
            Preference editTextPreference2 = findPreference("PREF_SURVEYIN_ACC_LIMIT");
            editTextPreference2.setEnabled(check);

            Preference preferenceCategory3 = findPreference("PREF_GRP_ARP");
            // The fixed-position group is enabled only while survey-in is off, so exactly one of
            // the two sets of fields is editable.
            preferenceCategory3.setEnabled(!check);

            // Turning survey-in on forces position info to "1"; turning it off leaves the current
            // value.
            if (check)
                m_posInfo.setValue("1");
        }

        return true;
    }

    public static class SummaryProviderForParent extends PreferenceSummaryBase {
        public static String getSummary(Context context) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String sum;
            // With survey-in on and nothing saved this yields "Surveyin 60sec 150cm " followed by
            // the position-info label, which defaults to the entry for value "2".
            if (getBooleanValue(context, "PREF_SURVEYIN_MODE", false)) {
                sum = "Surveyin " + PrefsReader.getStringPref(sp, "PREF_SURVEYIN_MIN_DUR", "60") + "sec "
                        + PrefsReader.getStringPref(sp, "PREF_SURVEYIN_ACC_LIMIT", "150") + "cm ";
            } else {
                sum = "Anntenna Pos:" + PrefsReader.getStringPref(sp, "PREF_TMODE_LAT", "0") + ", "
                        + PrefsReader.getStringPref(sp, "PREF_TMODE_LON", "0") + ", "
                        + PrefsReader.getStringPref(sp, "PREF_TMODE_HEIGHT", "0") + "m "
                        + "AntHeight:"
                        + PrefsReader.getStringPref(sp, "PREF_TMMODE_ANT_HEIGHT", "0") + "m ";
            }
            // trim removes the trailing space left before an empty label.
            sum = (sum + getListValue(context, "PREF_TMODE_POS_INFO", "2", R.array.positionInfoValues, R.array.positionInfo)).trim();
            if (sum.equals("")) {
                return "<Do not output>";
            } else {
                return sum;
            }
        }

        @Override
        public CharSequence provideSummary(Preference preference) {
            String sum = getSummary(preference.getContext());
            // A non-empty base text is placed as a first line above the computed description.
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
