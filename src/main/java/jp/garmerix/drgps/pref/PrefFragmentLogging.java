/*
 * Sets up the logging settings screen and the summary line shown for it on the parent screen.
 * onCreatePreferences inflates the XML, limits the numeric fields and gives each entry a
 * MaskedSummaryProvider with its unit suffix. SummaryProviderForParent reads stored values
 * straight from default shared preferences to build a one-line digest of type, write flags, speed
 * filter, cycle, per-file limit and total space.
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

import jp.garmerix.drgps.myzox.R;
import jp.garmerix.library.pref.MaskedSummaryProvider;
import jp.garmerix.library.pref.PreferenceSummaryBase;

import prefs.PrefsReader;

public class PrefFragmentLogging extends PreferenceFragmentCompat {
    ListPreference flogType;
    /**
     * The digest uses stored values with these defaults: speed filter "0", limit "5" MB and space
     * "500" MB.
     */
    public static class SummaryProviderForParent extends PreferenceSummaryBase {

        public SummaryProviderForParent(String text) {
            super(text);
        }

        @Override
        public CharSequence provideSummary(Preference prefernce) {
            Context ctx = prefernce.getContext();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
            StringBuilder sb = new StringBuilder();

            String logtype = getListValue(ctx, "PREF_LOG_TYPE", "0", R.array.logtypeValues, R.array.logtype);
            sb.append("Type:");
            sb.append(logtype);
            sb.append(" ");

            // The write-speed and accuracy flags are added by getBooleanOnTitle using their title
            // strings; both default to false.
            sb.append(  getBooleanOnTitle(ctx, "PREF_LOG_WRITE_SPEED_HEAD",false ,R.string.pref_log_write_speed_title) );
            sb.append(" ");
            sb.append(  getBooleanOnTitle(ctx, "PREF_LOG_WRITE_ACC",false ,R.string.pref_log_write_acc_title) );
            sb.append(" ");
            sb.append(ctx.getString(R.string.pref_log_speed_filter_title)); sb.append(":");
            // Two spaces follow the speed filter value; the final trim removes only outer
            // whitespace, so this inner spacing remains.
            sb.append(PrefsReader.getStringPref(pref, "PREF_LOG_SPEED_FILTER", "0")); sb.append("  ");
            sb.append("Cicle:"); sb.append(getListValue(ctx, "PREF_LOG_CYCLE", "1", R.array.logcycleValues, R.array.logcycle)); sb.append(" ");

            // Limit and space are shown as stored text with an MB suffix, e.g. the defaults give
            // "Limit:5MB Space:500MB".
            String ml = PrefsReader.getStringPref(pref, "PREF_LOG_LIMIT", "5");
            sb.append("Limit:"); sb.append(ml); sb.append("MB"); sb.append(" ");

            String mb = PrefsReader.getStringPref(pref, "PREF_LOG_TOTAL_LOGSIZE", "500");
            sb.append("Space:"); sb.append(mb); sb.append("MB"); sb.append(" ");

            String str = sb.toString().trim();
            // With an empty default text only the digest is returned; otherwise the default text
            // forms the first line.
            if (m_defaultText.equals("")) return str;
            return new StringBuilder().append(m_defaultText).append("\n").append(str).toString();
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_logging, rootKey);
        final PreferenceScreen ps = getPreferenceScreen();
        // No icon column is reserved, so the entries line up at the left edge.
        ps.setIconSpaceReserved(false);

        EditTextPreference tp =  (EditTextPreference) findPreference("PREF_LOG_TOTAL_LOGSIZE");
        // Both size fields take number input through PrefsReader.setNumberInput and show their
        // value with an MB suffix.
        PrefsReader.setNumberInput(tp);
        tp.setSummaryProvider(new MaskedSummaryProvider(tp.getContext().getString(R.string.pref_log_total_summary), "MB"));
        tp =  (EditTextPreference) findPreference("PREF_LOG_LIMIT");
        PrefsReader.setNumberInput(tp);
        tp.setSummaryProvider(new MaskedSummaryProvider(tp.getContext().getString(R.string.pref_log_limit_summary), "MB"));
        tp =  (EditTextPreference) findPreference("PREF_LOG_SPEED_FILTER");
        // The speed filter uses EditTextBinder(5) instead of setNumberInput, and its summary has a
        // Km/h suffix.
        tp.setOnBindEditTextListener(new EditTextBinder(5));
        tp.setSummaryProvider(new MaskedSummaryProvider(tp.getContext().getString(R.string.pref_log_speed_filter_summary), "Km/h"));
        ListPreference p = (ListPreference) findPreference("PREF_LOG_CYCLE");
        // An empty suffix means the cycle and type summaries show only the masked text.
        p.setSummaryProvider(new MaskedSummaryProvider(p.getContext().getString(R.string.pref_log_cycle_summary), ""));
        flogType =  (ListPreference) findPreference("PREF_LOG_TYPE");
        flogType.setSummaryProvider(new MaskedSummaryProvider(getString(R.string.pref_log_type_summery), ""));

    }
}
