/*
 * Builds the latitude/longitude display settings screen: a unit list, a second list that is
 * enabled only for unit "3", the Japanese geoid switch and, when the layout has it, the
 * semi-dynamic correction switch with its agreement dialog. onCreatePreferences wires the
 * listeners, then runs onPreferenceChange once so the enabled states match the stored unit. When
 * the screen unbinds with the geoid switch on, it sets GeoidGrid's static version field from
 * preferences and starts a download if the grid is not installed. SummaryProviderForParent renders
 * these settings as one line for the parent screen.
 */
package jp.garmerix.drgps.pref;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import app.waypoint.GeoidDownloader;

import jp.garmerix.drgps.SemiDynaParaListActivity;
import jp.garmerix.drgps.myzox.R;
import jp.garmerix.library.pref.PreferenceSummaryBase;

import app.waypoint2.GeoidGrid;

import prefs.PrefsReader;

public class PrefFragmentLatlonUnit extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener  {
    private ListPreference funit;
    private ListPreference fjunit;
    private SwitchPreference fjgeoid;
    private SwitchPreference fsemiDyna;
    /**
     * Dialog built by showSemidynaLicense, kept as a field so the negative button's listener can
     * dismiss it.
     */
    private AlertDialog m_dilg = null;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_latlon_unit, rootKey);
        funit =  (ListPreference) findPreference("PREF_LATLON_UNIT");
        funit.setOnPreferenceChangeListener(this);
        fjunit =  (ListPreference) findPreference("PREF_JUNIT_NUM");
        fjgeoid =  (SwitchPreference) findPreference("PREF_USE_JPN_GEOID");
        fjgeoid.setSummary(GeoidGrid.getDatasetName());
        // An installed grid locks the switch on; otherwise the user may toggle it.
        if (GeoidGrid.isInstalled(getActivity())) {
            fjgeoid.setEnabled(false);
            fjgeoid.setChecked(true);
        } else {
            fjgeoid.setEnabled(true);
        }
        // The switch is optional in the layout, and its listeners are attached only when it
        // exists.
        fsemiDyna =  (SwitchPreference) findPreference("PREF_SEMIDYNA_TO_JGD2011");
        if (fsemiDyna != null) {
            fsemiDyna.setOnPreferenceChangeListener(this);
            findPreference("PREF_SEMIDYNA_MANAGE").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getContext(), SemiDynaParaListActivity.class);
                    startActivity(intent);
                    return false;
                }
            });
        }
        // Applies the stored unit once so fjunit starts enabled only when the value is "3"; fjunit
        // must already be looked up at this point.
        onPreferenceChange(funit, funit.getValue());

    }
    @Override
    public void onUnbindPreferences() {
        // Runs only when the geoid switch is checked; the version then comes from the stored
        // PREF_USE_JPN_GEOID and PREF_GEOID_VER2011 flags, not from the switch object.
        if ((fjgeoid != null) && (fjgeoid.isChecked())) {
            FragmentActivity activity = getActivity();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);

            int unit = Integer.parseInt(pref.getString("PREF_LATLON_UNIT", "0"));
            int junitNum = Integer.parseInt(pref.getString("PREF_JUNIT_NUM", "1"));

            if (pref.getBoolean("PREF_USE_JPN_GEOID", false))
                GeoidGrid.geoidVersion = pref.getBoolean("PREF_GEOID_VER2011", false) ? 220 : 240;
            else
                GeoidGrid.geoidVersion = 0;

            // The static geoidVersion is set before getFilePath and isInstalled are called; when
            // no grid is installed, GeoidDownloader.start2 is started.
            GeoidGrid.getFilePath(activity);
            if (!GeoidGrid.isInstalled(getActivity()))
                new GeoidDownloader().start2(getActivity(), null);
        }
    }

    private void showSemidynaLicense() {
        final Activity activity = getActivity();
        // The dialog cannot be cancelled, so the user must pick agree or disagree; agree has no
        // listener, so it only closes the dialog and leaves the switch on.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, 0);
        builder.setTitle(R.string.semidynamic_agree_title);
        builder.setMessage(R.string.semidynamic_agree_msg);
        builder.setPositiveButton(R.string.eula_agree, null);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.eula_disagree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Disagree turns back off the switch that onPreferenceChange already allowed to
                // turn on.
                fsemiDyna.setChecked(false);
                m_dilg.dismiss();
            }

        });
        m_dilg = builder.create();

        m_dilg.show();
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        // For the unit list only the value "3" enables the second list, and null is treated as
        // empty, which disables it; the Boolean cast below runs only for fsemiDyna.
        if (funit == preference) {
            String val = (value == null) ? "" : (String) value;
            fjunit.setEnabled(val.equals("3"));
        } else if ( (fsemiDyna == preference) && ((Boolean)value) ) {
            showSemidynaLicense();
        }

        // Always accepts the change, so the semi-dynamic switch is already on while the dialog is
        // showing.
        return true;
    }
    /**
     * Builds the parent-screen summary from stored preferences rather than from widgets, so it
     * does not need this fragment to be open.
     */
    public static class SummaryProviderForParent extends PreferenceSummaryBase {

        public SummaryProviderForParent(String text) {
            super(text);
        }

        @Override
        public CharSequence provideSummary(Preference prefernce) {
            Context ctx = prefernce.getContext();
            SharedPreferences pref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(ctx);
            StringBuilder sb = new StringBuilder();

            sb.append( getBooleanOnTitle(ctx , "PREF_SEMIDYNA_TO_JGD2011", false, R.string.pref_semidyna_tojgd_title));
            sb.append(" ");
            sb.append( getListValue(ctx, "PREF_LATLON_UNIT", "0", R.array.latlonUnitValues, R.array.latlonUnit) );

            String unit =  PrefsReader.getStringPref(pref, "PREF_LATLON_UNIT", "0");
            // The second list's label is added only for unit "3", following the same rule as
            // onPreferenceChange.
            if (unit.equals("3")) {
                sb.append(" ");
                sb.append(getListValue(ctx, "PREF_JUNIT_NUM", "0", R.array.junitNumValues, R.array.junitNum));
                sb.append(" ");
            }

            sb.append( getBooleanOnTitle(ctx , "PREF_USE_JPN_GEOID", false, R.string.pref_use_jpn_geoid_title));
            sb.append(" ");

            // Pieces are joined with spaces and trimmed; a non-empty m_defaultText becomes the
            // first line, e.g. default text "X" and pieces "A B" give "X\nA B".
            String str = sb.toString().trim();
            if (m_defaultText.equals("")) return str;
            return new StringBuilder().append(m_defaultText).append("\n").append(str).toString();
        }
    }

}
