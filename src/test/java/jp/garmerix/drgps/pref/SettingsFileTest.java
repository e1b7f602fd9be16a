package jp.garmerix.drgps.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.bt.LogWriter;
import app.bt.ReceiverSettings;
import jp.garmerix.drgps.PrefActivity;
import jp.garmerix.drgps.PrefListActivity;
import jp.garmerix.drgps.myzox.R;

/** Saved settings files: save as, load back through the file list, import. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFileTest {

    /**
     * Each of the XML-special characters & < " ' > is here, so saving must escape them for the
     * load to give back the same string.
     */
    static final String SSID = "a&b<c\"d'e>";

    @Test
    public void savedFileLoadsBackThroughTheList() throws Exception {
        SharedPreferences prefs = PrefActivityTest.prefs();
        // Values of every kind are used: plain strings, a number kept as a string, a boolean and a
        // string set.
        prefs.edit().putString("BluetoothPairedName", "RWS.DC_0001").putString("PREF_WIFI_SSID", SSID)
                .putBoolean("PREF_GNSS_GLONASS", false).putString("PREF_MESURE_RATE", "200")
                .putStringSet("PREF_MSGS_BT", new HashSet<>(Arrays.asList("1", "4"))).commit();
        ActivityController<PrefActivity> controller = Robolectric.buildActivity(PrefActivity.class).setup();
        PrefActivity activity = controller.get();

        // Menu item 1 is "save as"; it asks for a file name.
        activity.onOptionsItemSelected(new RoboMenuItem(1));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txtFileName)).setText("mine");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Settings mine", activity.getTitle().toString());
        // A saved file is named with the ".pref" extension and kept in the log directory.
        assertTrue(new File(LogWriter.getLogDirectory(activity), "mine.pref").exists());

        // a change made on the screen counts a revision once the screen is left
        prefs.edit().putString("PREF_WIFI_SSID", "other").putBoolean("PREF_GNSS_GLONASS", true)
                .remove("PREF_MSGS_BT").putString("PREF_MESURE_RATE", "1000").commit();
        // Menu item 2 opens the file list for a result; the intent is kept to build that list.
        activity.onOptionsItemSelected(new RoboMenuItem(2));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Leaving the screen counts the edits above as one revision.
        controller.pause().stop();
        assertEquals(1, prefs.getInt("CURRENT_PREF_REV", 0));

        PrefListActivity list = Robolectric.buildActivity(PrefListActivity.class, pick).setup().get();
        // The list fills in the background; this polls for up to about 1 s (200 × 5 ms) while the
        // progress bar shows.
        for (int i = 0; i < 200 && list.progressBar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, list.listView.getCount());
        // Tapping the only row sets the list's result.
        list.listView.performItemClick(null, 0, 0);

        // As on a device, the activity restarts, then gets the result, then resumes.
        controller.restart();
        shadowOf(activity).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        controller.resume();
        assertEquals("Settings loaded", ShadowToast.getTextOfLatestToast());
        assertEquals(SSID, prefs.getString("PREF_WIFI_SSID", null));
        assertFalse(prefs.getBoolean("PREF_GNSS_GLONASS", true));
        assertEquals(new HashSet<>(Arrays.asList("1", "4")), prefs.getStringSet("PREF_MSGS_BT", null));
        // The receiver type is derived again from the loaded paired name.
        assertEquals("RWS.DC", prefs.getString("PREF_RECEIVER_TYPE", null));

        // loading is no change of its own, and the session reads what was loaded
        controller.pause();
        assertEquals(0, prefs.getInt("CURRENT_PREF_REV", -1));
        assertEquals("Settings mine", activity.getTitle().toString());
        // A new ReceiverSettings reads the preferences, so the loaded "200" has to come back as
        // measureRate.
        ReceiverSettings settings = new ReceiverSettings(activity);
        settings.loadPreferences();
        assertEquals(200, settings.measureRate);
    }

    @Test
    public void importRefusesAFileNotNamedPref() throws Exception {
        // The ".txt" extension is what gets refused; the content is a valid, empty preference map.
        File shared = File.createTempFile("settings", ".txt");
        Files.write(shared.toPath(), "<?xml version='1.0'?><map/>".getBytes());
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(shared), "text/plain");

        PrefListActivity list = Robolectric.buildActivity(PrefListActivity.class, view).create().get();
        // The toast has text before this message, so only its end is compared.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("This pref file cannot be imported."));
        assertTrue(list.isFinishing());
        // A refused file is not copied into the log directory.
        assertFalse(new File(LogWriter.getLogDirectory(list), shared.getName()).exists());
    }
}
