/*
 * Builds the DMP settings screen. It loads the preference layout, enables or hides entries
 * depending on whether the receiver is an RTK type, and sends every registered change through
 * onPreferenceChange. The two image-list mount pickers depend on each other: the bottom choice (0
 * to 5) selects a row of DMP_MOUT_MAP, and that row picks four heading ids from the ids table
 * along with their drawables. onPrepareImage fills a picker's images and records its stored id in
 * m_selectedId, which getView then uses to check the matching row. A package value of 1 or 2
 * writes a fixed bottom and heading pair and switches the sensor compass off.
 */
package jp.garmerix.drgps.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import jp.garmerix.drgps.myzox.R;
import jp.garmerix.library.pref.ImageList.ImageListPreference;
import jp.garmerix.library.pref.ExclusivePreferenceListener;
import jp.garmerix.library.pref.PreferenceSummaryBase;
import jp.garmerix.library.pref.MaskedSummaryProvider;

import app.tiles.NumberParser;

import images.ImageItem;
import imagelist.AttitudeList;
import images.ImageSet;
import images.ImagePrepareListener;

import app.bt.ReceiverSettings;

import prefs.PrefsReader;

public class PrefFragmentDmp extends PreferenceFragmentCompat implements ImagePrepareListener, Preference.OnPreferenceChangeListener {

    /**
     * These are the package values that setPackageMount acts on; any other package value leaves
     * the mount settings untouched.
     */
    private static final int RWP_SERVEY_DMP_SETTINGS = 1;
    private static final int RWX_SERVEY_DMP_SETTINGS = 2;
    /**
     * Heading mount ids, reached only through DMP_MOUT_MAP; the chosen id is what gets stored as
     * the heading mount value, e.g. index 2 gives 128, the value package 1 writes.
     */
    private static int[] ids = new int[]{
            0,
            1,
            128,
            129,
            256,
            257,
            384,
            385,

            2,
            4,
            130,
            132,
            258,
            260,
            386,
            388,

            16,
            8,
            400,
            136,

            272,
            264,
            144,
            392

    };

    /**
     * One row per bottom mount value 0 to 5, each holding four indexes into ids that also name the
     * drawables mount_N. For bottom 1 the row {2, 6, 10, 14} yields heading ids 128, 384, 130 and
     * 386; for bottom 5 the row {9, 11, 19, 23} yields 4, 132, 136 and 392.
     */
    private static final int[][] DMP_MOUT_MAP = {
            {0, 4, 8, 12},
            {2, 6, 10, 14},
            {1, 5, 16, 18},
            {3, 7, 20, 22},
            {13, 15, 17, 21},
            {9, 11, 19, 23}
    };
    ImageListPreference fHeadingPref;
    ImageListPreference fBottomPref;
    SwitchPreference fTilt;
    SwitchPreference f6axis;
    SwitchPreference fsurveyPole;
    ListPreference fPackage;
    ExclusivePreferenceListener m_singleSel;
    private static String DIALOG_FRAGMENT_TAG =
            ImageListPreference.class.getName();
    /**
     * Stored id of whichever picker was prepared last; getView compares each row's id against it,
     * and 0 stands for no stored value.
     */
    private int m_selectedId = 0;

    /**
     * Summary for the parent entry, built from several stored settings rather than from the
     * preference's own value.
     */
    public static class SummaryProviderForParent extends PreferenceSummaryBase {

        public SummaryProviderForParent(String defValue) {
            super(defValue);
        }

        /**
         * Appends a piece for each enabled option in fixed order: low-pass COG with its rate label
         * and a line break, DMP compass, sensor compass, then tilt correction with the antenna
         * height in metres. Each piece ends in a space or newline, which trim strips from the end;
         * with every option off the summary is empty, so a non-empty default text comes back
         * followed by a bare line break.
         */
        @Override
        public CharSequence provideSummary(Preference preference) {
            Context context = preference.getContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String summary = "";
            if (getBooleanValue(context, "PREF_USE_LPF_COG", false)) {
                summary = context.getString(R.string.pref_use_lpf_cog) + " ";
                summary += getListValue(context, "PREF_COG_LPF_RATE", "5", R.array.CogLpfRateValues, R.array.CogLpfRate) + "\n";
            }

            if (getBooleanValue(context, "PREF_USE_DMP_COMPASS", false)) {
                summary += context.getString(R.string.pref_use_dmp_compass) + " ";
            }
            if (getBooleanValue(context, "PREF_USE_SENSOR_COMPASS", false)) {
                summary += context.getString(R.string.pref_use_compass) + " ";
            }
            if (getBooleanValue(context, "PREF_TILT_COORECTION", false)) {
                summary += context.getString(R.string.pref_use_tilt_corection) + " ";
                summary += PrefsReader.getString(prefs, "PREF_ANT_HEIGHT", "0") + "m ";
            }
            summary = summary.trim();
            if (m_defaultText.equals(""))
                return summary;
            else
                return m_defaultText + "\n" + summary;
        }
    }

    /**
     * Shows the stored mount id of its own preference below the default text.
     */
    static public class SummaryProviderForImage extends PreferenceSummaryBase {
        public SummaryProviderForImage(String parent) {
            super(parent);
        }

        @Override
        public CharSequence provideSummary(Preference preference) {
            Context context = preference.getContext();

            // Reads the value as an int with -5 as the marker for nothing stored; the marker is
            // shown as "<No select>" instead of a number.
            int id = PrefsReader.getInt(PreferenceManager.getDefaultSharedPreferences(context), preference.getKey(), -5);
            String text = Integer.toString(id);
            if (text.equals("-5"))
                text = "<No select>";

            text = text.trim();
            if (m_defaultText.equals(""))
                return text;
            else
                return m_defaultText + "\n" + text;
        }
    }

    /**
     * Both mount pickers start hidden and register this fragment as their image source, so
     * onPrepareImage and getView supply their rows.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_dmp, rootKey);
        getPreferenceScreen().setIconSpaceReserved(false);
        setHasOptionsMenu(true);
        fHeadingPref = (ImageListPreference) findPreference("PREF_DMP_MOUTING");
        fHeadingPref.setVisible(false);
        fHeadingPref.prepareListener = this;
        fBottomPref = (ImageListPreference) findPreference("PREF_DMP_MOUTING_BOTTOM");
        fBottomPref.setVisible(false);
        fBottomPref.prepareListener = this;

        // The RTK check is made once, when the screen is created; every DMP-related entry below is
        // enabled or shown only for an RTK receiver type.
        boolean isRtk = ReceiverSettings.isRtkReceiverType(PreferenceManager.getDefaultSharedPreferences(getActivity()));

        SwitchPreference fUseDmpCompass = (SwitchPreference) findPreference("PREF_USE_DMP_COMPASS");
        fUseDmpCompass.setEnabled(isRtk);
        fHeadingPref.setEnabled(isRtk);
        fBottomPref.setEnabled(isRtk);
        f6axis = (SwitchPreference) findPreference("PREF_USE_DMP_6AXIS");
        f6axis.setEnabled(isRtk);
        f6axis.setOnPreferenceChangeListener(this);
        findPreference("PREF_TILT_GRP").setVisible(isRtk);
        findPreference("PREF_GRP_PURPOUS").setVisible(isRtk);
        findPreference("PREF_CAT_REC_LAYOUT").setVisible(isRtk);
        findPreference("PREF_ROLL_OFFSET").setEnabled(isRtk);
        findPreference("PREF_PITCH_OFFSET").setEnabled(isRtk);
        findPreference("PREF_DMP_SURVEYPOLE").setEnabled(isRtk);

        // 補正設定の警告ダイアログ用のチェンジリスナー
        fTilt = (SwitchPreference) findPreference("PREF_TILT_COORECTION");
        fTilt.setOnPreferenceChangeListener(this);

        SwitchPreference fUseSensorCompass = (SwitchPreference) findPreference("PREF_USE_SENSOR_COMPASS");
        m_singleSel = new ExclusivePreferenceListener(fUseDmpCompass, fUseSensorCompass, true);

        ListPreference edtCogRate = (ListPreference) findPreference("PREF_COG_LPF_RATE");
        edtCogRate.setSummaryProvider(new MaskedSummaryProvider(getString(R.string.pref_cog_lpf_rate_summery), ""));


        // The compass, roll, pitch and antenna height fields share one setup: numeric input
        // through PrefsReader and a summary with its unit suffix, degrees or metres.
        EditTextPreference edtCompass = (EditTextPreference) findPreference("PREF_COMPASS_OFFSET");
        PrefsReader.setupNumberInput(edtCompass);
        edtCompass.setSummaryProvider(new MaskedSummaryProvider(getString(R.string.pref_compass_offset_summary), "°"));

        edtCompass = (EditTextPreference) findPreference("PREF_ROLL_OFFSET");
        PrefsReader.setupNumberInput(edtCompass);
        edtCompass.setSummaryProvider(new MaskedSummaryProvider(getString(R.string.pref_roll_offset_summary), "°"));

        edtCompass = (EditTextPreference) findPreference("PREF_PITCH_OFFSET");
        PrefsReader.setupNumberInput(edtCompass);
        edtCompass.setSummaryProvider(new MaskedSummaryProvider(getString(R.string.pref_pitch_offset_summary), "°"));

        edtCompass = (EditTextPreference) findPreference("PREF_ANT_HEIGHT");
        PrefsReader.setupNumberInput(edtCompass);
        edtCompass.setSummaryProvider(new MaskedSummaryProvider(getString(R.string.pref_ant_height_summary), "m"));

        // Without RTK the 6-axis and survey pole switches are forced off before the sync call
        // below, so the tilt title and heading group reflect the forced state.
        SwitchPreference use6Axis = (SwitchPreference) findPreference("PREF_USE_DMP_6AXIS");
        if (!isRtk)
            use6Axis.setChecked(false);

        fsurveyPole = (SwitchPreference) findPreference("PREF_DMP_SURVEYPOLE");
        if (!isRtk)
            fsurveyPole.setChecked(false);
        fsurveyPole.setOnPreferenceChangeListener(this);
        // Runs the survey pole branch once by hand so the heading group's visibility and the tilt
        // title match the stored state as soon as the screen opens, not only after a toggle.
        onPreferenceChange(fsurveyPole, fsurveyPole.isChecked());


        fBottomPref.setSummaryProvider(new SummaryProviderForImage(getString(R.string.pref_dmp_mouting_bottom_summary)));
        // Only the bottom picker gets this listener; changing it clears the stored heading choice,
        // because the heading list depends on the bottom value.
        fBottomPref.setOnPreferenceChangeListener(this);
        fHeadingPref.setSummaryProvider(new SummaryProviderForImage(getString(R.string.pref_dmp_mouting_summary)));

        fPackage = (ListPreference) findPreference("PREF_DMP_PACKAGE");
        fPackage.setVisible(false);
        fPackage.setOnPreferenceChangeListener(this);

        // This runs after the RTK-dependent call above, so this category ends up hidden in every
        // case.
        findPreference("PREF_CAT_REC_LAYOUT").setVisible(false);

        // Applies the stored package on every screen creation. For package 1 or 2 this rewrites
        // both mount values, turns the sensor compass off and sets the learning flag. Any other
        // value leaves the settings as they are.
        onPreferenceChange(fPackage, fPackage.getValue());
    }

    /**
     * ImageListPreference entries get their own dialog fragment, given the key so it can find its
     * preference and this fragment as target; other types use the default dialog. Returns early
     * while a dialog with the shared tag is already attached, so a second request does not stack
     * another dialog.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {

        if (getFragmentManager().findFragmentByTag(
                DIALOG_FRAGMENT_TAG) != null) {
            return;
        }

        ImageListPreference.ImageListDialogFragment
                f = null;


        if (preference instanceof ImageListPreference) {
            f = new ImageListPreference.ImageListDialogFragment();
            Bundle bundle = new Bundle(1);
            bundle.putString("key", preference.getKey());
            f.setArguments(bundle);
        }

        if (f != null) {
            f.setTargetFragment(this, 0);
            f.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    // 傾斜補正時の警告ダイアログ表示
    public void showTiltAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), 0);
        builder.setTitle(R.string.pref_ant_mount);
        builder.setMessage(R.string.tilt_alert);
        // The dialog cannot be dismissed by back or an outside touch, so the user must choose: OK
        // keeps tilt correction on, Cancel switches it back off.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", null);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // setChecked does not call the change listener, so unchecking here does not reopen
                // this dialog.
                fTilt.setChecked(false);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Dispatches on preference identity and always returns true, so every new value is saved. The
     * 6-axis and survey pole branches compute the same tilt title, using the pole variant only
     * when both are on and enabled. Each takes its own switch's state from newValue, since the
     * stored value has not changed yet, and the other switch's from its current state.
     */
    @Override
    public boolean onPreferenceChange(Preference
                                              preference, Object newValue) {

        if (preference == f6axis) {
            boolean on = (Boolean) newValue;
            boolean pole = fsurveyPole.isChecked() && fsurveyPole.isEnabled();
            int msg = R.string.pref_use_tilt_corection;
            if (pole && on)
                msg = R.string.pref_use_tilt_corection_pole;

            String summary = fTilt.getContext().getString(msg);
            // Returns early when the title already matches; the result is true either way.
            if (TextUtils.equals(summary, fTilt.getTitle()))
                return true;

            fTilt.setTitle(summary);

        } else if (preference == fsurveyPole) {
            boolean pole = false;
            if (f6axis.isEnabled() && f6axis.isChecked())
                pole = true;
            boolean on = (Boolean) newValue;

            // The heading picker group is hidden while the survey pole is on.
            findPreference("PREF_GRP_HEADING").setVisible(!on);

            int msg = R.string.pref_use_tilt_corection;
            if (pole && on)
                msg = R.string.pref_use_tilt_corection_pole;

            String summary = fTilt.getContext().getString(msg);
            if (TextUtils.equals(summary, fTilt.getTitle()))
                return true;

            fTilt.setTitle(summary);

        } else if (preference == fPackage) {
            // Package 0 leaves both mount pickers editable and any other value locks them; for 1
            // or 2 setPackageMount also rewrites them. Example: "1" disables both and stores
            // bottom 1 and heading 128.
            int val = NumberParser.toInt((String) newValue);
            fHeadingPref.setEnabled(val == 0);
            fBottomPref.setEnabled(val == 0);
            setPackageMount(val);

        } else if (preference == fTilt) {
            // Only turning tilt correction on asks for confirmation; turning it off passes
            // silently.
            if ((Boolean) newValue) {
                showTiltAlertDialog();
            }

        } else if (preference == fBottomPref) {
            Context context = preference.getContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            SharedPreferences.Editor editor = prefs.edit();
            // The heading ids offered depend on the bottom row, so the old heading choice may not
            // exist in the new list; it is removed from storage with a synchronous commit.
            editor.remove("PREF_DMP_MOUTING");
            editor.commit();

            ImageListPreference mountPref = (ImageListPreference) findPreference("PREF_DMP_MOUTING");
            // androidx throws when setSummary is called while a summary provider is set, so the
            // provider is detached, the plain summary set, and the provider put back.
            Preference.SummaryProvider listner = mountPref.getSummaryProvider();
            mountPref.setSummaryProvider(null);
            mountPref.setSummary(context.getString(R.string.pref_dmp_mouting_summary));
            mountPref.setSummaryProvider(listner);

        }

        return true;
    }

    /**
     * A null or empty value counts as 0, while a non-numeric one makes parseInt throw. The heading
     * picker's list is built from the bottom picker's current value; any other picker gets the six
     * bottom images.
     */
    @Override
    public void onPrepareImage(ImageListPreference p) {
        String value = p.getValue();
        m_selectedId = 0;
        if (value != null && !value.equals(""))
            m_selectedId = Integer.parseInt(value);
        ImageSet data = null;
        AttitudeList list;
        if (p == fHeadingPref) {
            list = createHeadingImages(fBottomPref.getValue());
            data = new ImageSet();
            data.items = list;
            data.listener = p.prepareListener;
            p.images = data;
        } else {
            list = createBottomImages();
            data = new ImageSet();
            data.items = list;
            data.listener = p.prepareListener;
            p.images = data;
        }
    }

    /**
     * Reuses convertView when given and inflates the row layout only when it is null. The radio is
     * checked when the item's id equals m_selectedId, and the image is set only when a bitmap was
     * decoded.
     */
    @Override
    public View getView(ImageSet data, int position,
                        View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater li =
                    (LayoutInflater) getActivity().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(
                    R.layout.pref_image_list_choice_line, null);
        }
        RadioButton rbView =
                (RadioButton) convertView.findViewById(R.id.rbView);
        ImageView imageView =
                (ImageView) convertView.findViewById(R.id.imageView);

        ImageItem item = (ImageItem) data.items.get(position);
        rbView.setText(item.title);

        rbView.setChecked(item.id == m_selectedId);
        if (item.bitmap != null)
            imageView.setImageBitmap(item.bitmap);
        return convertView;
    }

    /**
     * The bottom value arrives as a string and must parse to 0 through 5, otherwise parsing or the
     * row lookup throws. Each item's id and title come from ids, its drawable from the map index
     * itself, e.g. bottom "5" gives mount_9 with id 4.
     */
    private AttitudeList createHeadingImages(String object) {
        String pkgName = getActivity().getPackageName();
        Resources res = getResources();
        int offset = Integer.parseInt(object);
        AttitudeList items = new AttitudeList();
        for (int ii = 0; ii < 4; ii++) {
            ImageItem item = new ImageItem();
            item.id = ids[DMP_MOUT_MAP[offset][ii]];
            item.title = Integer.toString(item.id);
            item.bitmap = BitmapFactory.decodeResource(res, res.getIdentifier("mount_" + Integer.toString(DMP_MOUT_MAP[offset][ii]), "drawable", pkgName));
            items.add(item);
        }
        return items;
    }

    /**
     * The six bottom choices use their index as both id and title, with drawables bottom_0 to
     * bottom_5.
     */
    private AttitudeList createBottomImages() {
        String pkgName = getActivity().getPackageName();
        Resources res = getResources();
        AttitudeList items = new AttitudeList();
        for (int ii = 0; ii < 6; ii++) {
            ImageItem item = new ImageItem();
            item.id = ii;
            item.title = Integer.toString(item.id);
            item.bitmap = BitmapFactory.decodeResource(res, res.getIdentifier("bottom_" + Integer.toString(ii), "drawable", pkgName));
            items.add(item);
        }
        return items;
    }

    /**
     * Writes both mount values, sensor compass off and the learning-disable flag in one commit,
     * then pushes the same values into the on-screen preferences so they show them at once.
     * Package 1 gives bottom 1 and heading 128; package 2 gives bottom 5 and heading 392.
     */
    private void setPackageMount(int select) {
        if (select != RWP_SERVEY_DMP_SETTINGS && select != RWX_SERVEY_DMP_SETTINGS) {
            return;
        }
        Context context = getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("PREF_USE_SENSOR_COMPASS", false);

        if (select == RWP_SERVEY_DMP_SETTINGS) {
            editor.putString("PREF_DMP_MOUTING_BOTTOM", "1");
            editor.putString("PREF_DMP_MOUTING", "128");
        } else if (select == RWX_SERVEY_DMP_SETTINGS) {
            editor.putString("PREF_DMP_MOUTING_BOTTOM", "5");
            editor.putString("PREF_DMP_MOUTING", "392");
        }

        editor.putBoolean("PREF_DISABLE_DMP_LEARNING", true);
        editor.commit();

        SwitchPreference fSensorCompass = (SwitchPreference) findPreference("PREF_USE_SENSOR_COMPASS");
        fSensorCompass.setChecked(false);

        // ListPreference.setValue does not call the change listener, so the bottom branch of
        // onPreferenceChange, which would erase the heading, is not triggered here.
        ListPreference fBottomPref = (ImageListPreference) findPreference("PREF_DMP_MOUTING_BOTTOM");
        if (select == RWP_SERVEY_DMP_SETTINGS) {
            fBottomPref.setValue("1");
        } else if (select == RWX_SERVEY_DMP_SETTINGS) {
            fBottomPref.setValue("5");
        }

        ListPreference fHeightPref = (ImageListPreference) findPreference("PREF_DMP_MOUTING");
        if (select == RWP_SERVEY_DMP_SETTINGS) {
            fHeightPref.setValue("128");
        } else if (select == RWX_SERVEY_DMP_SETTINGS) {
            fHeightPref.setValue("392");
        }

    }

}
