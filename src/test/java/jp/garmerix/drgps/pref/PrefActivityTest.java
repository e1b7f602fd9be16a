package jp.garmerix.drgps.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import jp.garmerix.drgps.MainActivity;
import jp.garmerix.drgps.PrefActivity;
import jp.garmerix.drgps.myzox.R;

import static org.robolectric.Shadows.shadowOf;

/** The settings screens: opened from the main screen's menu, pages by receiver type, Back rules. */
@RunWith(RobolectricTestRunner.class)
public class PrefActivityTest {

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static PreferenceFragmentCompat page(PrefActivity activity) {
        ShadowLooper.idleMainLooper();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    static PrefActivity open(String pairedName) {
        prefs().edit().putString("BluetoothPairedName", pairedName).commit();
        return Robolectric.buildActivity(PrefActivity.class).setup().get();
    }

    /** Opens the sub-page behind key as a tap on its row does. */
    static PreferenceFragmentCompat tap(PrefActivity activity, String key) {
        page(activity).findPreference(key).performClick();
        return page(activity);
    }

    @Test
    public void mainMenuOpensRootAndSubPageFromXml() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PrefActivity.class.getName(), intent.getComponent().getClassName());

        PrefActivity activity = Robolectric.buildActivity(PrefActivity.class, intent).setup().get();
        PreferenceFragmentCompat root = page(activity);
        assertEquals("Settings (No name)", activity.getTitle().toString());
        for (String key : new String[]{"PREF_BLUETOOTH", "PREF_NMEA", "PREF_GNSS", "PREF_NTRIP", "PREF_MESURE_RATE"}) {
            assertNotNull(key, root.findPreference(key));
        }

        PreferenceFragmentCompat bluetooth = tap(activity, "PREF_BLUETOOTH");
        assertTrue(bluetooth instanceof PrefFragmentBluetooth);
        assertEquals("Bluetooth", activity.getTitle().toString());
        assertNotNull(bluetooth.findPreference("PREF_AUTO_MATIC_CONNECT"));
        assertNotNull(bluetooth.findPreference("PREF_BT_KEEP_ALIVE"));

        activity.onBackPressed();
        assertTrue(page(activity) instanceof PrefActivity.SettingsFragment);
        assertEquals("Settings (No name)", activity.getTitle().toString());
    }

    @Test
    public void pairedReceiverDecidesWhatShows() {
        PreferenceFragmentCompat root = page(open(""));
        assertEquals("Other", prefs().getString("PREF_RECEIVER_TYPE", null));
        assertFalse(root.findPreference("PREF_MOVING_BASE").isVisible());
        assertFalse(root.findPreference("PREF_A-GNSS").isVisible());
        assertFalse(root.findPreference("PREF_POWER").isEnabled());
        assertFalse(root.findPreference("PREF_NTRIP").isEnabled());

        PrefActivity activity = open("RWS.DC_0001");
        root = page(activity);
        assertEquals("RWS.DC", prefs().getString("PREF_RECEIVER_TYPE", null));
        assertTrue(root.findPreference("PREF_MOVING_BASE").isVisible());
        assertTrue(root.findPreference("PREF_A-GNSS").isVisible());
        assertTrue(root.findPreference("PREF_POWER").isEnabled());
        assertTrue(root.findPreference("PREF_NTRIP").isEnabled());

        // an RTK receiver offers the TCP output; type 2 (server) listens on every address
        PreferenceFragmentCompat nmea = tap(activity, "PREF_NMEA");
        ListPreference type = nmea.findPreference("PREF_TCP_SRV_TYPE");
        assertTrue(type.isVisible());
        assertTrue(type.callChangeListener("2"));
        type.setValue("2");
        EditTextPreference host = nmea.findPreference("PREF_DATA_HOST_ADDR");
        assertTrue(host.isVisible());
        assertFalse(host.isEnabled());
        assertEquals("0.0.0.0", host.getText());

        root = page(open("RZS.D_0001"));
        assertFalse(root.findPreference("PREF_MOVING_BASE").isVisible());
        assertTrue(root.findPreference("PREF_NTRIP").isEnabled());
    }

    @Test
    public void theSensorCompassStaysOnWhenTheHeadingPageOpensAgain() {
        PrefActivity activity = open("RWS.DC_0001");
        tap(activity, "PREF_PAGE_COG_SETTING").findPreference("PREF_USE_SENSOR_COMPASS").performClick();
        assertTrue(prefs().getBoolean("PREF_USE_SENSOR_COMPASS", false));
        activity.onBackPressed();
        SwitchPreference compass = tap(activity, "PREF_PAGE_COG_SETTING").findPreference("PREF_USE_SENSOR_COMPASS");
        assertTrue(compass.isChecked());
    }

    @Test
    public void ntripClientPageKeepsBackUntilItsServerIsSet() {
        PrefActivity activity = open("RWS.DC_0001");
        tap(activity, "PREF_NTRIP").findPreference("PREF_NTRIP_USE").performClick();
        PreferenceFragmentCompat client = tap(activity, "PREF_NTRIP_CLT_H");
        assertTrue(client instanceof PrefFragmentNtripClt);

        activity.onBackPressed();
        assertTrue(page(activity) instanceof PrefFragmentNtripClt);
        assertEquals("NTRIP client settings", activity.getTitle().toString());
        assertEquals(activity.getString(R.string.pref_err_host), ShadowToast.getTextOfLatestToast());

        ((EditTextPreference) client.findPreference("PREF_NTRIP_HOST")).setText("caster.local");
        prefs().edit().putString("PREF_NTRIP_MOUNTPOINT", "MOUNT").commit();
        activity.onBackPressed();
        // one page back, with that page's title
        assertTrue(page(activity) instanceof PrefFragmentRtk);
        assertEquals("RTK", activity.getTitle().toString());
    }
}
