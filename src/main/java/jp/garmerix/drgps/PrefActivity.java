/*
 * Runs the settings screens. onCreate reads every default value from the settings XML into
 * defaultsMap. refreshSettings places the root SettingsFragment in R.id.settings, snapshots the
 * stored preferences and starts listening for changes, and onPreferenceStartFragment pushes
 * sub-pages onto the back stack while titleStack keeps one title per page.
 * onSharedPreferenceChanged sets settingsChanged only for writes that differ from a first-time
 * default, and onPause then saves through SettingsUtil. The options menu saves to a named file,
 * updates the current file, loads one picked in PrefListActivity, or resets everything, and
 * returning to the root page re-runs SettingsFragment.updateDependencies and shows a toast for
 * incomplete network or base settings.
 */
package jp.garmerix.drgps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.bt.ReceiverSettings;

import app.ui2.DialogClickListener;

import app.waypoint.SettingsTarget;
import app.waypoint.FilenameInputFilter;

import action.FileSaveAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.garmerix.drgps.myzox.R;
import jp.garmerix.drgps.pref.PrefFragmentAppOpt;
import jp.garmerix.drgps.pref.PrefFragmentBluetooth;
import jp.garmerix.drgps.pref.PrefFragmentDmp;
import jp.garmerix.drgps.pref.PrefFragmentDrive;
import jp.garmerix.drgps.pref.PrefFragmentLatlonUnit;
import jp.garmerix.drgps.pref.PrefFragmentLogging;
import jp.garmerix.drgps.pref.PrefFragmentMb;
import jp.garmerix.drgps.pref.PrefFragmentNavBase;
import jp.garmerix.drgps.pref.PrefFragmentNmea;
import jp.garmerix.drgps.pref.PrefFragmentPower;
import jp.garmerix.drgps.pref.PrefFragmentRtk;
import jp.garmerix.drgps.pref.PrefFragmentTestmode;
import jp.garmerix.drgps.pref.PrefFragmentWifi;

import app.util3.SettingsUtil;

import prefs.PrefsReader;

/**
 * Activity for settings
 */
public class PrefActivity extends AppCompatActivity
        implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback,
        SettingsTarget,
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Update dependence setting.
     * You should update when change values by this.
     */
    public static SettingsFragment activeSettings = null;

    /**
     * Title stack for this activity
     */
    public final ArrayList<String> titleStack = new ArrayList<String>();

    /**
     * Updated flag
     */
    public boolean settingsChanged = false;

    /**
     * System default setting table.
     */
    public final HashMap<String, Object> defaultsMap = new HashMap<String, Object>();

    /**
     * Preference snapshot for detect the settings effectively changed.
     */
    public Map<String, ?> prefSnapshot = null;

    /**
     * Derive the receiver type from the saved Bluetooth paired name and store it.
     */
    public static void applyReceiverType(Context context) {
        // Opens the package name plus _preferences file, which is the same file
        // getDefaultSharedPreferences returns elsewhere in this class, so the paired name read
        // here is the one the settings pages store.
        SharedPreferences preferences =
                context.getSharedPreferences(context.getPackageName() + "_preferences",
                        Context.MODE_PRIVATE);
        // Stays empty when no device name was ever saved; the key is checked first, so the
        // getString fallback is only used if the stored value is missing at read time.
        String bluetoothPairedName = "";
        if (preferences.contains("BluetoothPairedName")) {
            bluetoothPairedName =
                    preferences.getString("BluetoothPairedName", "DROGGER-GPS");
        }
        String szReceiverType;
        // Turns the model code for the paired name into the receiver type label that is stored;
        // any code not listed here becomes Other.
        switch (ReceiverSettings.receiverModelCode(bluetoothPairedName)) {
            case 1:    szReceiverType = "DG-PRO1"; break;
            case 17:   szReceiverType = "DG-PRO1S"; break;
            case 31:   szReceiverType = "DG-PRO1RWS"; break;
            case 39:   szReceiverType = "DG-PRO1RW"; break;
            case 287:  szReceiverType = "RWS."; break;
            case 415:  szReceiverType = "RWS.DC"; break;
            case 927:  szReceiverType = "RWS.DCM"; break;
            case 1176: szReceiverType = "RZS.D"; break;
            case 3224: szReceiverType = "RZS.DC"; break;
            default:   szReceiverType = "Other"; break;
        }
        // Called from onCreate, so the stored type is brought in line with the paired name each
        // time the settings screen is created.
        ReceiverSettings.setReceiverType(context, szReceiverType);
    }

    /**
     * Refer to preference result
    */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the one the load menu item uses to start PrefListActivity; a cancelled
        // pick or a result without a Filename extra leaves everything as it was.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("Filename")) {
                String filename = data.getStringExtra("Filename");
                // The title's file part is rewritten in place (add false overwrites titleStack[0])
                // whether or not the load succeeded, and the toast then reports success or
                // failure.
                boolean result = SettingsUtil.loadPreferencesFile(this, filename, false);
                this.updateTitle(filename, false);
                int toastResId =
                        result ? R.string.load_settings_success :
                                R.string.load_settings_failed;
                Toast.makeText(this, getString(toastResId), Toast.LENGTH_LONG).show();

                // Runs the preference migration on the freshly loaded values, before the changed
                // flag is cleared and the page is rebuilt from them.
                ReceiverSettings.migratePreferences(this, null);

                // The load's and the migration's writes are not user changes: no revision for them.
                this.settingsChanged = false;

                // refresh settings page
                this.refreshSettings();
            }
        }
    }

    /**
     * Pops the current page title, and when only the root title is left, refreshes the root page's
     * dependent entries and checks the network and base settings, showing one warning toast,
     * before the platform handles the press.
     */
    @Override
    public final void onBackPressed() {
        String leftTitle = null;
        // The root title at index 0 is never removed, so on the root page leftTitle stays null and
        // the title shown does not change.
        if (this.titleStack.size() > 1) {
            leftTitle = this.titleStack.remove(this.titleStack.size() - 1);
        }

        // Shows the title of the page that will be visible once the back press is handled.
        this.setTitle(this.titleStack.get(this.titleStack.size() - 1));

        // Size 1 means the user is going back to, or is already on, the root page, whose enabled
        // and visible entries depend on values edited in sub-pages.
        if (this.titleStack.size() == 1) {
            if (activeSettings != null) {
                SharedPreferences preferences =
                        this.getSharedPreferences(
                                this.getPackageName() + "_preferences", Context.MODE_PRIVATE);
                activeSettings.updateDependencies(preferences);
            }
        }

        if (this.titleStack.size() == 1) {
            SharedPreferences preferences =
                    this.getSharedPreferences(this.getPackageName() + "_preferences", Context.MODE_PRIVATE);

            // Every read has a default, so with no keys stored all checks pass: server type 0
            // skips the server check, P2P off leads to the base check, and base off skips it.
            int serverType = PrefsReader.getInt(
                    preferences, "PREF_TCP_SRV_TYPE", 0);
            String ssid = PrefsReader.getString(preferences, "PREF_WIFI_SSID", "");
            int networkType = PrefsReader.getInt(preferences, "PREF_NETWORK_TYPE", 0);
            boolean useP2P = PrefsReader.getBoolean(
                    preferences, "PREF_P2P", false);
            int ntripServerType = PrefsReader.getInt(
                    preferences, "PREF_NTRIP_SRV_HOST_TYPE", 0);


            // Each failing check below overwrites alert, so only the last failing one is shown; an
            // empty string means no toast.
            String alert = "";

            // A server type above 0 needs a host when the type is 1; otherwise an empty SSID with
            // network type 0 is reported, e.g. type 2, empty host, empty SSID, network 0 gives the
            // SSID warning.
            if (serverType > 0) {
                String host = PrefsReader.getString(
                        preferences, "PREF_DATA_HOST_ADDR", "");
                if (host.equals("") && serverType == 1) {
                    alert = "TCP client host not specified";
                } else if (ssid.equals("") && networkType == 0) {
                    alert = "WiFi SSID not specified";
                }
            }
            // With P2P on, the Ntrip base checks are skipped; any peer ID without an @ is flagged,
            // so an empty ID is flagged too.
            if (useP2P) {
                // Check format
                String id = PrefsReader.getString(preferences, "PREF_P2P_PEER_ID", "");
                if (id.indexOf("@") == -1) {
                    alert = "Invalid P2P ID";
                }
            } else {
                // Base checks go in order: host first, then the mount point unless the server host
                // type is 1, then a fixed position unless survey-in mode is on.
                if (PrefsReader.getBoolean(preferences, "PREF_NTRIP_BASE", false)) {
                    // Check Ntrip server settings
                    String host = PrefsReader.getString(preferences, "PREF_NTRIP_SRV_HOST", "");
                    String mountPoint = PrefsReader.getString(
                            preferences, "PREF_NTRIP_SRV_MOUNTPOINT", "");
                    if (host.equals("")) {
                        alert = "Ntrip server host not specified";
                    } else if (mountPoint.equals("") && ntripServerType != 1) {
                        alert = "Ntrip mountPoint not specified";
                    } else {
                        if (!PrefsReader.getBoolean(
                                preferences, "PREF_SURVEYIN_MODE", false)) {
                            // Check position
                            double lat = PrefsReader.getDouble(preferences, "PREF_TMODE_LAT");
                            double lng = PrefsReader.getDouble(preferences, "PREF_TMODE_LON");
                            double height = PrefsReader.getDouble(preferences, "PREF_TMODE_HEIGHT");

                            // Any coordinate exactly 0 counts as unset; for example lat 35.0, lng
                            // 139.0 and height 0.0 still raise the warning.
                            if (lat == 0 || lng == 0 || height == 0) {
                                alert = "Invalid BaseStatio position";
                            }
                        }
                    }
                }
            }
            if (!alert.equals("")) {
                Toast.makeText(this, alert, Toast.LENGTH_LONG).show();
            }
        }

        // The platform pops the fragment back stack or, on the root page, finishes the activity;
        // the toast above warns but does not stop the user from leaving.
        super.onBackPressed();

        // A page whose Back callback refused to leave is still on the back stack: its title too.
        if (leftTitle != null && getSupportFragmentManager().getBackStackEntryCount() >= this.titleStack.size()) {
            // For example, the root page plus one sub-page gives titleStack size 2 and a
            // back-stack count of 1; after the pop titleStack has 1 entry, and if the count is
            // still 1 the page stayed, so its title goes back on the stack.
            this.titleStack.add(leftTitle);
            this.setTitle(leftTitle);
        }
    }

    /**
     * Handle onPaused Event
     */
    @Override
    public final void onPause() {
        // Saving here catches changes when the user leaves by any route, not only Back; the flag
        // is cleared either way so the next pause saves only newer changes.
        super.onPause();

        // 値が変更されている
        if (this.settingsChanged) {
            // 自動保存
            SettingsUtil.saveOrBumpRevision(this, false);
        }

        // reset updated flag
        this.settingsChanged = false;
    }

    /**
     * Tracks changes again after another screen was on top (onStop stops tracking them).
     */
    @Override
    public final void onStart() {
        super.onStart();
        // Pairs with the unregister in onStop so that changes are tracked only while the screen is
        // visible; refreshSettings registers the same listener too.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.settings_activity);

        // Fills defaultsMap with the default of each key in each settings XML, which
        // onSharedPreferenceChanged uses to ignore writes that only store a default; a failure
        // stops the remaining reads and leaves the map with what was read so far.
        try {
            SettingsUtil.readPreferenceDefaults(
                    getResources().getXml(R.xml.pref_app_opt), this.defaultsMap
            );
            SettingsUtil.readPreferenceDefaults(
                    getResources().getXml(R.xml.pref_bluetooth), this.defaultsMap
            );
            SettingsUtil.readPreferenceDefaults(
                    getResources().getXml(R.xml.pref_dmp), this.defaultsMap
            );
            SettingsUtil.readPreferenceDefaults(
                    getResources().getXml(R.xml.pref_general), this.defaultsMap
            );
            SettingsUtil.readPreferenceDefaults(
                    getResources().getXml(R.xml.pref_latlon_unit), this.defaultsMap
            );
            SettingsUtil.readPreferenceDefaults(
                    getResources().getXml(R.xml.pref_logging), this.defaultsMap
            );
            SettingsUtil.readPreferenceDefaults(
                    getResources().getXml(R.xml.pref_mb), this.defaultsMap
            );
            SettingsUtil.readPreferenceDefaults(
                    getResources().getXml(R.xml.pref_nav), this.defaultsMap
            );
            SettingsUtil.readPreferenceDefaults(
                    getResources().getXml(R.xml.pref_nmea), this.defaultsMap
            );
            SettingsUtil.readPreferenceDefaults(
                    getResources().getXml(R.xml.pref_ntrip_client), this.defaultsMap
            );
            SettingsUtil.readPreferenceDefaults(
                    getResources().getXml(R.xml.pref_ntrip_srv), this.defaultsMap
            );
            SettingsUtil.readPreferenceDefaults(
                    getResources().getXml(R.xml.pref_pos), this.defaultsMap
            );
            SettingsUtil.readPreferenceDefaults(
                    getResources().getXml(R.xml.pref_power), this.defaultsMap
            );
            SettingsUtil.readPreferenceDefaults(
                    getResources().getXml(R.xml.pref_rtk), this.defaultsMap
            );
            SettingsUtil.readPreferenceDefaults(
                    getResources().getXml(R.xml.pref_testmode), this.defaultsMap
            );
            SettingsUtil.readPreferenceDefaults(
                    getResources().getXml(R.xml.pref_wifi), this.defaultsMap
            );
        } catch (Exception e) {
            // Noop
        }

        // Order matters: the root page and listener are set up first, then updateTitle with add
        // true pushes the root title as titleStack[0], which every later updateTitle call with add
        // false overwrites.
        this.refreshSettings();
        this.updateTitle(SettingsUtil.getPreferenceFileName(this), true);

        // Sync the receiver type with the paired Bluetooth device name
        applyReceiverType(this);
    }

    /**
     * Handle onOptionsItemSelected Event
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The ids are the ones SettingsFragment adds to the menu: 1 save to file, 4 update
        // existing setting, 2 load from file, 3 reset.
        if (id == 2) {
            // Load setting from file
            Intent intent = new Intent(this, PrefListActivity.class);
            intent.putExtra("type", 5);
            // Request code 2 brings the chosen file back to onActivityResult.
            this.startActivityForResult(intent, 2);
        } else if (id == 1) {
            // Save settings to file
            FileSaveAction fileSaveAction = new FileSaveAction(4);
            // The current file name fills the field, fully selected, so typing replaces it while
            // pressing OK keeps it.
            String fileName = SettingsUtil.getPreferenceFileName(this);
            LayoutInflater factory = LayoutInflater.from(this);
            final View textEntryView =
                    factory.inflate(R.layout.save_filename_dialog, null, false);

            final AlertDialog.Builder builder =
                    new AlertDialog.Builder(this, 0);
            builder.setView(textEntryView);
            builder.setTitle(getString(R.string.save_to_file));

            final EditText editText =
                    textEntryView.findViewById(R.id.txtFileName);
            editText.setFilters(
                    new InputFilter[]{new FilenameInputFilter(0)}
            );
            editText.setText(fileName);
            // The first call moves the cursor to the end, and the second then selects the whole
            // name.
            editText.setSelection(editText.getText().length());
            editText.setSelection(0, editText.getText().length());
            builder.setNegativeButton(android.R.string.cancel, null);
            // Saving happens in the listener when OK is pressed; Cancel only closes the dialog.
            builder.setPositiveButton("OK",
                    new DialogClickListener(fileSaveAction, this, editText, 5)
            );
            builder.create().show();
            editText.requestFocus();
        } else if (id == 4) {
            // Save settings to file
            if (SettingsUtil.saveOrBumpRevision(this, true)) {
                // reset updated flag
                this.settingsChanged = false;

                // When saveOrBumpRevision returns false, the flag and title stay as they were, so
                // onPause tries the save again.
                String fileName = SettingsUtil.getPreferenceFileName(this);
                this.updateTitle(fileName, false);
                Toast.makeText(
                        this, getString(R.string.save_settings_success), Toast.LENGTH_LONG
                ).show();
            }
        } else if (id == 3) {
            // 設定をリセット
            SharedPreferences preferences =
                    this.getSharedPreferences(
                            this.getPackageName() + "_preferences", Context.MODE_PRIVATE);
            // Empties the stored settings; the receiver type read next decides whether moving-base
            // values are written back.
            SettingsUtil.clearPreferences(preferences);

            preferences = this.getSharedPreferences(
                    this.getPackageName() + "_preferences", Context.MODE_PRIVATE);

            // Only for this receiver type are the two moving-base values written, and commit
            // writes them synchronously, before refreshSettings takes its snapshot.
            if (ReceiverSettings.isRwsDcmReceiver(preferences)) {
                // Apply moving base defaults for this receiver
                SharedPreferences.Editor e = preferences.edit();
                e.putString("PREF_MOVING_BASE_ROVER_DIRECTION", "2");
                e.putString("PREF_MOVING_BASE_ROLE", "64");
                e.commit();
            }

            // 画面を更新
            this.refreshSettings();

            // The title is refreshed from the file name SettingsUtil reports after the reset,
            // overwriting titleStack[0].
            String fileName = SettingsUtil.getPreferenceFileName(this);
            this.updateTitle(fileName, false);
            Toast.makeText(
                    this, getString(R.string.save_settings_success), Toast.LENGTH_LONG
            ).show();
        } else if (id == android.R.id.home) {
            // The Up arrow behaves like Back, so it pops titleStack and runs the root-page checks
            // too.
            this.onBackPressed();
        } else {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // Update existing (id 4) is enabled only while the title holds no No name text, which
        // updateTitle writes for a settings set that has no file name.
        MenuItem menuItem = menu.findItem(4);
        if (menuItem != null) {
            menuItem.setEnabled(this.getTitle().toString().indexOf("No name") == -1);
        }
        return true;
    }

    /**
     * Handle onSharedPreferenceChanged Event
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Only keys containing PREF_ and not containing CURRENT_PREF count, e.g. PREF_WIFI_SSID
        // counts.
        if (s.indexOf("PREF_") != -1 && s.indexOf("CURRENT_PREF") == -1) {
            // Ignore default setteing changes
            if (!this.prefSnapshot.containsKey(s) && this.defaultsMap.containsKey(s)) {
                Object defaultsValue = this.defaultsMap.get(s);
                // Only Boolean and String defaults are compared: a default of any other type makes
                // both conditions true and the write is skipped; e.g. default Boolean true stored
                // as true returns, stored as false goes on to set the flag.
                if ((!(defaultsValue instanceof Boolean)
                        || defaultsValue.equals(
                        sharedPreferences.getBoolean(s, false)))
                        && (!(defaultsValue instanceof String)
                        || defaultsValue.equals(
                        sharedPreferences.getString(s, "")))) {
                    return;
                }
            }

            // Any other counted key, including any key already in the snapshot, marks the settings
            // as changed for onPause.
            this.settingsChanged = true;
        }
    }

    /**
     * Handle onStop Event
     */
    @Override
    public final void onStop() {
        super.onStop();

        // Unregister preference Listener
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // While the listener is unregistered, writes do not reach onSharedPreferenceChanged, so
        // they do not set settingsChanged.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Refresh settings
     */
    public final void refreshSettings() {
        // Replacing R.id.settings with a new root fragment rebuilds the root page from the current
        // values; this replace is not added to the back stack.
        FragmentManager fragmentTransaction = getSupportFragmentManager();
        FragmentTransaction fragmentTransactionImpl =
                fragmentTransaction.beginTransaction();
        fragmentTransactionImpl.replace(
                R.id.settings, new PrefActivity.SettingsFragment(), null);
        fragmentTransactionImpl.commit();

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // onSharedPreferenceChanged compares keys against this snapshot; a key stored later that
        // is absent here is checked against its default.
        this.prefSnapshot = preferences.getAll();

        // Register preference Listener
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Open PreferenceScreen each fragment
     *
     * @param caller       プリファレンスのフラグメント
     * @param preferenceXml 表示するプリファレンス
     */
    public final boolean onPreferenceStartFragment(
            PreferenceFragmentCompat caller, Preference preferenceXml) {
        // The clicked entry's extras become the new page's arguments, and caller is set as its
        // target fragment.
        Bundle extras = preferenceXml.getExtras();

        FragmentManager controller = this.getSupportFragmentManager();
        FragmentFactory fragmentFactory =
                controller.getFragmentFactory();

        // Creates the fragment class named by the entry's fragment attribute, through the
        // manager's factory.
        Fragment fragment = fragmentFactory.instantiate(this.getClassLoader(), preferenceXml.getFragment());
        fragment.setArguments(extras);
        fragment.setTargetFragment(caller, 0);

        FragmentManager fragmentTransaction = controller;
        FragmentTransaction fragmentTransactionImpl =
                fragmentTransaction.beginTransaction();
        fragmentTransactionImpl.replace(R.id.settings, fragment, null);

        // The back-stack entry lets Back return to the previous page; titleStack gets exactly one
        // title per push, which keeps the two sizes in step for onBackPressed.
        fragmentTransactionImpl.addToBackStack(null);
        fragmentTransactionImpl.commit();

        this.setTitle(preferenceXml.getTitle());
        this.titleStack.add(preferenceXml.getTitle().toString());
        // Returning true tells the preference library that this activity handled the navigation.
        return true;
    }

    /**
     * Builds the title from the activity title string plus the file name without .pref, e.g.
     * field.pref gives the title string followed by field; add true pushes it, add false
     * overwrites titleStack[0], which must already exist.
     */
    public final void updateTitle(String fileName, boolean add) {
        // Trim file extension
        fileName = fileName.replace(".pref", "");

        // Return hardcoded value not require translation
        if (fileName.indexOf("No name") != -1) {
            // Any name containing No name is shown as (No name), which onPrepareOptionsMenu checks
            // to disable updating the file.
            fileName = "(No name)";
        }
        String title = getString(R.string.title_activity_pref) + " " + fileName;
        this.setTitle(title);

        if (add) {
            this.titleStack.add(title);
        } else {
            this.titleStack.set(0, title);
        }
    }

    /**
     * Root settings page: it is built from pref_general, adds the file menu items, records itself
     * in activeSettings, and enables or hides entries from the receiver type whenever its
     * preferences are bound.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public final void onBindPreferences() {
            Context context = getActivity();
            // Reads the default shared preferences, the same file the activity uses, so
            // dependencies follow the latest stored values.
            SharedPreferences preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
            this.updateDependencies(preferences);
        }

        @Override
        public final void onCreateOptionsMenu(
                Menu menu, MenuInflater menuInflater) {
            super.onCreateOptionsMenu(menu, menuInflater);

            // The ids are the ones onOptionsItemSelected switches on; orders 1000 to 1003 keep the
            // four items in this order, and showAsAction 0 keeps them in the overflow menu.
            menu.add(
                    1, 1, 1000, R.string.save_to_file
            ).setShowAsAction(0);
            menu.add(
                    1, 4, 1001, R.string.update_exist_setting
            ).setShowAsAction(0);
            menu.add(
                    1, 2, 1002, R.string.load_from_file
            ).setShowAsAction(0);
            menu.add(
                    1, 3, 1003, R.string.reset_pref
            ).setShowAsAction(0);
        }

        @Override
        public final void onCreatePreferences(
                Bundle savedInstanceState, String rootKey) {
            this.setPreferencesFromResource(R.xml.pref_general, rootKey);

            // Needed so that this fragment's onCreateOptionsMenu runs and adds the file items.
            this.setHasOptionsMenu(true);

            // Each sub-page entry gets its page's summary provider, some built from the entry's
            // XML summary text and some from an empty string; every key looked up here must exist
            // in pref_general, since the result is used directly.
            Preference preference = this.findPreference("PREF_POWER");
            preference.setSummaryProvider(
                    new PrefFragmentPower.SummaryProviderForParent("")
            );

            // Not available
            preference = this.findPreference("PREF_PAGE_DRIVE");
            preference.setSummaryProvider(
                    new PrefFragmentDrive.SummaryProviderForParent("")
            );
            preference.setVisible(false);

            preference = this.findPreference("PREF_BLUETOOTH");
            preference.setSummaryProvider(
                    new PrefFragmentBluetooth.SummaryProviderForParent(
                            preference.getSummary().toString()
                    )
            );
            preference = this.findPreference("PREF_NMEA");
            preference.setSummaryProvider(
                    new PrefFragmentNmea.SummaryProviderForParent(
                            preference.getSummary().toString()
                    )
            );
            // 受信機モードはアプリからは変更出来ない様にする
            preference = this.findPreference("PREF_RECEIVER_TYPE");
            preference.setVisible(false);
            preference = this.findPreference("PREF_APP_OPT");
            preference.setSummaryProvider(
                    new PrefFragmentAppOpt.SummaryProviderForParent(
                            preference.getSummary().toString()
                    )
            );
            preference = this.findPreference("PREF_PAGE_LOG");
            preference.setSummaryProvider(
                    new PrefFragmentLogging.SummaryProviderForParent(
                            preference.getSummary().toString()
                    )
            );
            preference = this.findPreference("PREF_PAGE_WIFI_EXT");
            preference.setSummaryProvider(
                    new PrefFragmentWifi.SummaryProviderForParent(
                            preference.getSummary().toString()
                    )
            );
            preference = this.findPreference("PREF_GNSS");
            preference.setSummaryProvider(
                    new PrefFragmentNavBase.SummaryProviderForParent(
                            preference.getSummary().toString()
                    )
            );

            // Set summary provider for PREF_MESURE_RATE
            preference = this.findPreference("PREF_MESURE_RATE");
            // The rate summary passes an empty second argument, where the next two entries pass °
            // and dbHz.
            preference.setSummaryProvider(
                    new jp.garmerix.library.pref.MaskedSummaryProvider(
                            this.getString(R.string.pref_rate_summery), ""
                    )
            );

            // Configure PREF_UBX_CFG_MINELEV
            EditTextPreference editTextPreference =
                    (EditTextPreference) this.findPreference("PREF_UBX_CFG_MINELEV");
            editTextPreference.setSummaryProvider(
                    new jp.garmerix.library.pref.MaskedSummaryProvider(
                            this.getString(R.string.pref_elv_summary), "°"
                    )
            );
            // Both numeric entries get the same numeric setup after their summary providers are
            // set.
            PrefsReader.configureNumericPreference(editTextPreference);

            // Configure PREF_UBX_CFG_CNOTHESH
            editTextPreference = (EditTextPreference) this.findPreference("PREF_UBX_CFG_CNOTHESH");
            editTextPreference.setSummaryProvider(
                    new jp.garmerix.library.pref.MaskedSummaryProvider(
                            this.getString(R.string.pref_sn_summary), "dbHz"
                    )
            );
            PrefsReader.configureNumericPreference(editTextPreference);

            preference = this.findPreference("PREF_PAGE_COG_SETTING");
            preference.setSummaryProvider(
                    new PrefFragmentDmp.SummaryProviderForParent(
                            preference.getSummary().toString()
                    )
            );
            preference = this.findPreference("PREF_MOVING_BASE");
            preference.setSummaryProvider(
                    new PrefFragmentMb.SummaryProviderForParent("")
            );
            preference = this.findPreference("PREF_NTRIP");
            preference.setSummaryProvider(
                    new PrefFragmentRtk.SummaryProviderForParent("")
            );
            preference = this.findPreference("PREF_LATLON_UNIT_P");
            preference.setSummaryProvider(
                    new PrefFragmentLatlonUnit.SummaryProviderForParent("")
            );
            preference = this.findPreference("PREF_PAGE_TEST_MODE");
            preference.setSummaryProvider(
                    new PrefFragmentTestmode.SummaryProviderForParent(
                            preference.getSummary().toString()
                    )
            );

            // Recorded so onBackPressed can refresh the root page's dependencies; it is set each
            // time a root page creates its preferences, so it refers to the newest one.
            PrefActivity.activeSettings = this;
        }

        /**
         * Update dependency fields and change visibility
         *
         * @param preferences SharedPreferences object
         */
        public final void updateDependencies(SharedPreferences preferences) {
            // Get Important Settings
            boolean isRTKReceiver = ReceiverSettings.isRtkReceiverType(preferences);
            boolean isDeviceDgPro1RW = ReceiverSettings.isDgPro1RwReceiver(preferences);
            boolean isDeviceRZSD = ReceiverSettings.isRzsDReceiver(preferences);
            boolean isDeviceDrogger = ReceiverSettings.isDroggerOrRwsReceiver(preferences);
            // The Ntrip client counts as in use only for host types 2, 21 and 22, and only when
            // isDeviceDgPro1RW is true; e.g. type 21 on another receiver gives false.
            int ntripClientHostType =
                    PrefsReader.getInt(preferences, "PREF_NTRIP_CLIENT_HOST_TYPE", 0);
            boolean isUseNtrip =
                    ntripClientHostType == 2
                            || ntripClientHostType == 21
                            || ntripClientHostType == 22;
            isUseNtrip &= isDeviceDgPro1RW;

            // Base mode likewise counts only when isDeviceDgPro1RW is true.
            boolean isBase = PrefsReader.getBoolean(preferences, "PREF_NTRIP_BASE", false);
            isBase &= isDeviceDgPro1RW;
            boolean isDevicePro1 = ReceiverSettings.isDgPro1Receiver(preferences);

            Preference preference = this.findPreference("PREF_POWER");
            // Power settings and the navigation category below are enabled only when isDevicePro1
            // is true.
            preference.setEnabled(isDevicePro1);


            // 受信機能 の非表示制御
            preference = this.findPreference("PREF_CAT_NAVI");
            preference.setEnabled(isDevicePro1);

            {
                preference = this.findPreference("PREF_GRP_RTK");
                // The RTK group is enabled when either receiver check is true; the
                // non-short-circuit | on booleans gives the same result here as ||.
                preference.setEnabled(isDeviceDgPro1RW | isDeviceRZSD);

                preference = this.findPreference("PREF_PAGE_WIFI_EXT");
                // The Wi-Fi page is enabled for RTK receivers or when the Ntrip client is in use
                // as computed above.
                preference.setEnabled(isRTKReceiver || isUseNtrip);

                preference = this.findPreference("PREF_MOVING_BASE");
                // setVisible here, setEnabled on the other entries: moving base is hidden on RZS.D
                // or non-RTK receivers.
                preference.setVisible(isRTKReceiver & !isDeviceRZSD);

                preference = this.findPreference("PREF_PAGE_COG_SETTING");
                // The COG page is disabled only when acting as an Ntrip base on a DG-PRO1RW-class
                // receiver.
                preference.setEnabled(!isBase);

                // PREF_A-GNSS
                preference = this.findPreference("PREF_A-GNSS");
                // Unlike most entries above, A-GNSS is hidden rather than disabled, and is shown
                // only when isDeviceDrogger is true.
                preference.setVisible(isDeviceDrogger);
            }
        }
    }
}
