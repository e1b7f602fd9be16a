package jp.garmerix.drgps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import androidx.preference.PreferenceManager;

import app.bt.LogWriter;
import app.upload.FileEvents;
import app.upload.SyncTask;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import jp.garmerix.drgps.googleDrive.SyncService;
import jp.garmerix.drgps.myzox.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import standin.StandInDrive;
import standin.StandInLink;
import standin.StandInSignIn;

/** Drive sync started from the main screen, against the stand-in sign-in and Drive. */
@RunWith(RobolectricTestRunner.class)
public class DriveSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final StandInSignIn signIn = new StandInSignIn("surveyor@example.com");
    private StandInDrive drive;
    private MainScreen screen;
    private ServiceController<SyncService> sync;
    private final List<File> written = new ArrayList<>();

    @Before
    public void routeDrive() throws Exception {
        drive = new StandInDrive(signIn);
        StandInLink.routeDrive(drive.port());
        // Pixel7 names the device folder that device() builds its paths under.
        prefs.edit().putBoolean("USE_DRIVE_HELPER", true).putString("DIRVE_DEVNAME", "Pixel7").commit();
    }

    @After
    public void stop() throws Exception {
        if (sync != null) {
            // Stops the sync before the next test; sync stays null when a test failed before start
            // built it.
            sync.get().onTaskRemoved(new Intent());
        }
        // FileEvents.instance is static; it is cleared so the next test registers its files
        // afresh.
        FileEvents.instance = null;
        written.forEach(File::delete);
        screen.stop();
        StandInLink.signOut(app);
        drive.close();
    }

    /** Starts the program, OKs the Drive dialog when it shows, signs in and runs the service the flow starts. */
    private void start(boolean dialog) {
        screen = MainScreen.start();
        if (dialog) {
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            ((CheckBox) shown.findViewById(R.id.chkDontShowAgain)).setChecked(true);
            // Ticking "don't show again" before OK is what sets drive_service_dont_show_again,
            // checked in the first test.
            shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs what the click posted on the main thread before the sign-in.
            ShadowLooper.idleMainLooper();
        }
        StandInLink.signIn(screen.activity, signIn);
        ShadowLooper.idleMainLooper();
        // Robolectric records started services without running them, so the test builds
        // SyncService with the intent the flow started.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
        sync = Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1);
    }

    /** Writes the file and registers it for upload as the program's writers do. */
    private File write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        written.add(file);
        // Registering through FileEvents is what puts the file among the rows the sync works on.
        FileEvents.upsertFile(file.getPath());
        return file;
    }

    /** Waits until the sync loop sleeps between passes, done with the files' rows. */
    private boolean betweenPasses() throws InterruptedException {
        // A TIMED_WAITING sync thread is taken as the sign that a pass ended and the loop sleeps.
        return StandInLink.await(10000, () -> sync.get().t.getState() == Thread.State.TIMED_WAITING);
    }

    /** Cuts the sync loop's 30 s wait short, so the next pass runs now. */
    private void nextPass() {
        sync.get().t.interrupt();
    }

    /** The app's root folder on Drive: the folder made with no parent. */
    private String root() {
        // The sync thread adds to drive.files while the test reads it.
        synchronized (drive.files) {
            for (StandInDrive.Item item : drive.files.values()) {
                if (StandInDrive.FOLDER.equals(item.mimeType) && (item.parents.isEmpty() || item.parents.contains("root"))) {
                    return item.name;
                }
            }
        }
        return "";
    }

    /** The device's folder under the root, as DIRVE_DEVNAME names it. */
    private String device() {
        return root() + "/Pixel7/";
    }

    @Test
    public void dialogStartsSyncOfLogsImagesAndSettings() throws Exception {
        start(true);
        assertTrue(prefs.getBoolean("drive_service_dont_show_again", false));
        // The first pass makes the root and device folders before any file is written.
        assertTrue(betweenPasses());
        String root = root();
        for (String folder : new String[] {root, root + "/Pixel7/logFiles", root + "/Pixel7/images", root + "/Pixel7/settings"}) {
            assertEquals(StandInDrive.FOLDER, drive.file(folder).mimeType);
        }
        File logs = new File(LogWriter.getLogDirectory(app));
        File log = write(new File(logs, "20240501_120000.gpx"), "<gpx version=\"1.1\"/>");
        File image = write(new File(SyncTask.getAppDirectory(), "POS_20240501_120000.jpg"), "\u00ff\u00d8 jpeg");
        // The .pref file is written into the log folder, yet it must land in settings/, not
        // logFiles/.
        File settings = write(new File(logs, "field.pref"), "<map><boolean name=\"USE_DRIVE_HELPER\" value=\"true\"/></map>");
        nextPass();
        assertTrue(StandInLink.await(10000, () -> drive.file(device() + "settings/field.pref") != null
                && drive.file(device() + "logFiles/" + log.getName()) != null
                && drive.file(device() + "images/" + image.getName()) != null));
        assertArrayEquals(Files.readAllBytes(log.toPath()), drive.file(device() + "logFiles/" + log.getName()).content);
        assertArrayEquals(Files.readAllBytes(image.toPath()), drive.file(device() + "images/" + image.getName()).content);
        // The .jpg file is given the image/jpeg type on Drive.
        assertEquals("image/jpeg", drive.file(device() + "images/" + image.getName()).mimeType);
        assertArrayEquals(Files.readAllBytes(settings.toPath()), drive.file(device() + "settings/field.pref").content);
    }

    @Test
    public void changedFilesAreUploadedAgainUnchangedNot() throws Exception {
        prefs.edit().putBoolean("drive_service_dont_show_again", true).commit();
        start(false);
        assertTrue(betweenPasses());
        File logs = new File(LogWriter.getLogDirectory(app));
        write(new File(logs, "kept.csv"), "1");
        File changed = write(new File(logs, "changed.csv"), "1");
        File deleted = write(new File(logs, "deleted.txt"), "1");
        nextPass();
        assertTrue(StandInLink.await(10000, () -> drive.file(device() + "logFiles/deleted.txt") != null));
        StandInDrive.Item first = drive.file(device() + "logFiles/changed.csv");
        // deleted.txt is removed on Drive: its stored id is unknown there now (404), so it is created anew
        String gone = drive.files.remove(drive.file(device() + "logFiles/deleted.txt").id).id;
        // The pass that uploaded the three files must be over before they change, or the changes
        // could go with it.
        assertTrue(betweenPasses());
        write(changed, "1,2");
        write(deleted, "1,2");
        nextPass();
        // Two uploads of one item: the changed file is updated in place, not created again.
        assertTrue(StandInLink.await(10000, () -> first.uploads == 2 && drive.file(device() + "logFiles/deleted.txt") != null));
        assertEquals(first, drive.file(device() + "logFiles/changed.csv"));
        assertEquals("1,2", new String(first.content, StandardCharsets.UTF_8));
        StandInDrive.Item anew = drive.file(device() + "logFiles/deleted.txt");
        assertNotEquals(gone, anew.id);
        assertEquals("1,2", new String(anew.content, StandardCharsets.UTF_8));
        // kept.csv was not written again, so it is not sent a second time.
        assertEquals(1, drive.file(device() + "logFiles/kept.csv").uploads);
        assertTrue(drive.requests.contains("GET /drive/v3/files/" + gone));
    }

    @Test
    public void emptyDeviceNameStopsTheSync() throws Exception {
        // With an empty device name there is no device folder to sync into.
        prefs.edit().putString("DIRVE_DEVNAME", "").commit();
        start(true);
        // The sync thread must end on its own within 10 s, without a single request to Drive.
        sync.get().t.join(10000);
        assertFalse(sync.get().t.isAlive());
        assertTrue(drive.requests.isEmpty());
    }
}
