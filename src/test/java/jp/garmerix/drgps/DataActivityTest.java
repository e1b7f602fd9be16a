package jp.garmerix.drgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.ActionMode;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import app.bt.LogWriter;
import app.datalog.ui.DataListFragment;
import app.tiles.PrefUtil;
import app.waypoint2.WaypointSettings;
import gpx.GpxDocument;
import gpx.Waypoint;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import jp.garmerix.drgps.myzox.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import standin.StandInLink;
import standin.UbxResponder;

/** The phone's log files (DataActivity): the lists, their selection menus, imports, the log viewer and the exports. */
@RunWith(RobolectricTestRunner.class)
public class DataActivityTest {
    static final String GPX = "<?xml version='1.0' encoding='utf-8' ?>\n"
            + "<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" version=\"1.1\">\n"
            + "<wpt lat=\"35.681236\" lon=\"139.767125\"><ele>40.0</ele><name>P1</name></wpt>\n</gpx>\n";
    private final Application app = RuntimeEnvironment.getApplication();
    private String dir;
    private Set<String> before;
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    /** The log folder is the process's: what a test leaves in it is removed. */
    @Before
    public void storage() {
        StandInLink.storage(app);
        dir = LogWriter.getLogDirectory(app);
        // Records the existing files so that cleanup removes only what this test added.
        before = new HashSet<>(Arrays.asList(new File(dir).list()));
    }

    @After
    public void clean() {
        for (File file : new File(dir).listFiles()) {
            // Directories and the files that were there before the test are left in place.
            if (file.isFile() && !before.contains(file.getName())) {
                file.delete();
            }
        }
    }

    File write(String name, byte[] bytes) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    static DataActivity open(Intent intent) {
        return Robolectric.buildActivity(DataActivity.class, intent).setup().get();
    }

    /** The list of a tab once loaded: shown, with its rows laid out in it. */
    static DataListFragment tab(DataActivity activity, int position) throws Exception {
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(position);
        ShadowLooper.idleMainLooper();
        DataListFragment list = (DataListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
        // View.VISIBLE is 0, so this waits until the progress bar is hidden or gone, which means
        // loading has finished.
        assertTrue(StandInLink.await(5000, () -> list.progressBar.getVisibility() != 0));
        ShadowLooper.idleMainLooper();
        assertTrue(list.listView.isShown() && list.statusText.isShown());
        // Every row is laid out, so a row index is also a child index in tap().
        assertEquals(list.items.size(), list.listView.getChildCount());
        return list;
    }

    static int row(DataListFragment list, String name) {
        for (int i = 0; i < list.items.size(); i++) {
            if (list.items.get(i).file.getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    /** The intent that tapping the named row, shown on the first tab, starts. */
    static Intent tap(DataActivity activity, String name) throws Exception {
        DataListFragment list = tab(activity, 0);
        TextView shown = list.listView.getChildAt(row(list, name)).findViewById(R.id.txtFilename);
        assertTrue(shown.isShown() && shown.getText().toString().equals(name));
        shadowOf(list.listView).performItemClick(row(list, name));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Checks the named rows and runs the selection menu's item. */
    static void select(DataListFragment list, int item, String... names) {
        for (String name : names) {
            list.listView.setItemChecked(row(list, name), true);
        }
        // The list's action mode is private, so it is read by reflection. It exists only after an
        // item has been checked.
        ActionMode mode = ReflectionHelpers.getField(list.listView, "mChoiceActionMode");
        list.onActionItemClicked(mode, mode.getMenu().findItem(item));
    }

    static void ok(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With null, the suffix field is not touched; dialogs without one, such as the delete
        // confirmation, are only confirmed.
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.edtSuffix)).setText(text);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the click posted, so list updates and toasts are visible to the checks that
        // follow.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theMainMenuOpensTheListsAndTheButtonMakesAWaypointFile() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_data));
        DataActivity activity = open(shadowOf(main).getNextStartedActivity());
        assertEquals(6, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
        DataListFragment list = tab(activity, 0);
        activity.fab.performClick();
        ok("site");
        // The typed suffix gets "_wpt.gpx" appended, and the new file is the first row.
        assertEquals("site_wpt.gpx", list.items.get(0).file.getName());
        assertTrue(new String(Files.readAllBytes(new File(dir, "site_wpt.gpx").toPath())).endsWith("</gpx>\r\n"));
    }

    @Test
    public void theSelectionRenamesSharesAsGpxAndSimaAndDeletes() throws Exception {
        write("a_wpt.gpx", GPX.getBytes());
        DataListFragment list = tab(open(new Intent()), 0);
        // Item 6 renames. The typed "b" keeps the "_wpt.gpx" ending.
        select(list, 6, "a_wpt.gpx");
        ok("b");
        assertTrue(new File(dir, "b_wpt.gpx").exists());
        assertFalse(new File(dir, "a_wpt.gpx").exists());

        select(list, 2, "b_wpt.gpx");
        assertEquals(GPX, new String(shared(list), StandardCharsets.UTF_8));
        // Item 5 shares as SIMA. The decimal coordinates are written with nine places and the
        // height with three.
        select(list, 5, "b_wpt.gpx");
        assertEquals("G00,04,,\r\nA00,\r\nA01,    1,P1,35.681236000,139.767125000,40.000,\r\nA99,\r\nG99,\r\n",
                new String(shared(list), StandardCharsets.US_ASCII));

        select(list, 1, "b_wpt.gpx");
        ok(null);
        assertFalse(new File(dir, "b_wpt.gpx").exists());
        assertEquals("1 files deleted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDmsWaypointIsSharedAsSimaInPackedDegreesMinutesAndSeconds() throws Exception {
        write("a_wpt.gpx", GPX.replace("</name>", "</name><extensions><b:coordinate_transform><b:type>DMS</b:type>"
                + "</b:coordinate_transform></extensions>").getBytes());
        DataListFragment list = tab(open(new Intent()), 0);
        select(list, 5, "a_wpt.gpx");
        // 35.681236° gives 35°40′52.4496″ and 139.767125° gives 139°46′01.6500″, each packed as
        // DDMMSS.ssss.
        assertEquals("G00,04,,\r\nA00,\r\nA01,    1,P1,354052.4496,1394601.6500,40.000,\r\nA99,\r\nG99,\r\n",
                new String(shared(list), StandardCharsets.US_ASCII));
    }

    /** The bytes of the one file that the share sheet hands to the chosen app. */
    private byte[] shared(DataListFragment list) throws Exception {
        Intent chooser = shadowOf(list.getActivity()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = (Uri) send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("content", uri.getScheme());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void aRenameToATakenNameIsRefused() throws Exception {
        write("a_wpt.gpx", GPX.getBytes());
        write("b_wpt.gpx", GPX.getBytes());
        DataListFragment list = tab(open(new Intent()), 0);
        select(list, 6, "a_wpt.gpx");
        ok("b");
        assertEquals("Error! Already exists file.", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(dir, "a_wpt.gpx").exists());
    }

    @Test
    public void aBasePointPickOutlivesARotationButNotItsScreen() throws Exception {
        write("a_wpt.gpx", GPX.getBytes());
        // the settings' base-point pick (PrefFragmentPos) opens the list with mode 1003
        ActivityController<DataActivity> pick = Robolectric.buildActivity(DataActivity.class,
                new Intent().putExtra("mode", 1003)).setup();
        Configuration turned = new Configuration(pick.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Recreating the activity keeps its intent, so mode 1003 still reaches the row's intent.
        pick.configurationChange(turned);
        assertEquals(1003, tap(pick.get(), "a_wpt.gpx").getIntExtra("mode", 0));

        Intent editor = tap(open(new Intent()), "a_wpt.gpx");
        assertEquals(WayPointEditActivity.class.getName(), editor.getComponent().getClassName());
        // Opened without mode, a tap starts the waypoint editor with no mode extra.
        assertFalse(editor.hasExtra("mode"));
    }

    @Test
    public void aSharedGpxAndASimaFileAreImported() throws Exception {
        File gpx = tmp.newFile("field.gpx");
        Files.write(gpx.toPath(), GPX.getBytes());
        open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(gpx), "application/gpx+xml"));
        assertEquals("DrGPS\nSave field.gpx Successful!", ShadowToast.getTextOfLatestToast());
        // A shared GPX file is saved byte for byte under its own name.
        assertEquals(GPX, new String(Files.readAllBytes(new File(dir, "field.gpx").toPath())));

        File sim = tmp.newFile("field.sim");
        Files.write(sim.toPath(),
                "G00,04,,\r\nA00,\r\nA01,    1,K1,35.681236,139.767125,40.000,\r\nA99,\r\nG99,\r\n".getBytes());
        open(new Intent(Intent.ACTION_SEND).setType("*/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sim)));
        // The SIMA import asks for confirmation first and saves the file converted to GPX with
        // "_wpt.gpx" appended.
        ok(null);
        assertEquals("DrGPS\nSave field_wpt.gpx Successful!", ShadowToast.getTextOfLatestToast());
        GpxDocument document = new GpxDocument();
        document.load(dir + "field_wpt.gpx", false);
        Waypoint point = document.get(0);
        assertEquals("K1", point.name);
        assertEquals(35.681236, point.lat, 1e-9);
        assertEquals(139.767125, point.lon, 1e-9);
    }

    static String nmea(String body) {
        int sum = 0;
        for (char c : body.toCharArray()) {
            sum ^= c;
        }
        // The NMEA checksum is the XOR of every character between '$' and '*', written as two hex
        // digits.
        return String.format("$%s*%02X\r\n", body, sum);
    }

    /** A receiver's NMEA log of 03:00:00 to 03:00:19 UTC, one GGA a second, 1e-6 degrees further north each. */
    static String nmeaLog() {
        StringBuilder log = new StringBuilder(nmea("GNTXT,1,1,07,BIZ_F,1000,15,STANDIN"));
        for (int s = 0; s < 20; s++) {
            // Each step is 600 × 1e-7′ = 0.00006′ = 1e-6°. Second 0 is at 40.8741600′.
            log.append(nmea(String.format("GNGGA,0300%02d.00,3540.%07d,N,13946.0275000,E,1,12,0.9,40.000,M,36.7,M,,",
                    s, 8741600 + 600 * s)));
        }
        return log.toString();
    }

    @Test
    public void anNmeaLogGivesAWaypointAveragedFromTheTimeTyped() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("NAVI_WAYPOINT_NAME", "P7").putInt("NAVI_AVG_SEC", 3).commit();
        write("2024-03-23_03-00-00.nmea", nmeaLog().getBytes());
        TimeZone zone = TimeZone.getDefault();
        // The typed 03:00:05 has to match the log's UTC times even when the default zone differs.
        // The zone is restored in finally so other tests keep their default.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo")); // the phone's zone is not the log's
        try {
            DataListFragment list = tab(open(new Intent()), 1);
            select(list, 11, "2024-03-23_03-00-00.nmea");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.edtStartTime)).setText("03:00:05");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals("The waypoint was written.", ShadowToast.getTextOfLatestToast());
        } finally {
            TimeZone.setDefault(zone);
        }
        GpxDocument document = new GpxDocument();
        document.load(WaypointSettings.buildGpxFileName(app,
                PreferenceManager.getDefaultSharedPreferences(app).getString("NAVI_WAYPOINT_SESSION", "")), false);
        Waypoint point = document.get(0);
        assertEquals("P7", point.name);
        // the epochs of 03:00:05, 06 and 07
        assertEquals(35 + 40.87452 / 60, point.lat, 1e-9);
        // The waypoint takes the time of the last epoch averaged.
        assertEquals(Instant.parse("2024-03-23T03:00:07Z").toEpochMilli(), point.time.getTime());
    }

    static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** B5 62, class, id, length, payload, checksum. */
    static byte[] ubx(int msgClass, int id, ByteBuffer payload) {
        return UbxResponder.ubx(msgClass, id, payload.array());
    }

    /** Saturday 2024-03-23 12:00:00 UTC as GPS time of week (ms): 6 days, 12 h and the 18 leap seconds. */
    static final int TOW = 561618000;

    /** NAV-PVT and NAV-HPPOSLLH of an epoch at TOW + ms, at 139.767125 E and the latitude in 1e-7 degrees. */
    static byte[] epoch(int ms, int latitude) {
        byte[] pvt = ubx(1, 7, le(92).putInt(0, TOW + ms));
        byte[] llh = ubx(1, 0x14,
                le(36).putInt(4, TOW + ms).putInt(8, 1397671250).putInt(12, latitude).putInt(16, 40000));
        // One epoch is 100 bytes of NAV-PVT plus 44 bytes of NAV-HPPOSLLH.
        return ByteBuffer.allocate(pvt.length + llh.length).put(pvt).put(llh).array();
    }

    /**
     * Three epochs a second apart, the largest RXM-RAWX (255 measurements) and a TIM-TM2 falling edge a quarter
     * into the second interval.
     */
    static byte[] ubxLog() {
        // The log comes to 3 × 144 + 8184 + 36 = 8652 bytes, and the copy below trims the unused
        // rest.
        ByteBuffer log = ByteBuffer.allocate(20000);
        log.put(epoch(0, 356810000)).put(epoch(1000, 356812000));
        // The payload is 16 + 32 × 255 = 8176 bytes, the length the viewer shows. Its first field,
        // the receiver time of week in seconds, is 561619.0.
        log.put(ubx(2, 0x15, le(16 + 32 * 255).putDouble(0, (TOW + 1000) / 1000.0)));
        log.put(ubx(0x0D, 3, le(28).put(1, (byte) 0x04).putInt(16, TOW + 1250)));
        log.put(epoch(2000, 356816000));
        return Arrays.copyOf(log.array(), log.position());
    }

    @Test
    public void theUbxTabExportsATimeMarkBetweenTwoEpochsToCsvAndGpx() throws Exception {
        File ubx = write("2024-03-23_12-00-00.ubx", ubxLog());
        ubx.setLastModified(Instant.parse("2024-03-23T12:00:05Z").toEpochMilli());
        DataListFragment list = tab(open(new Intent()), 4);
        select(list, 10, ubx.getName());

        File[] csv = new File(dir).listFiles((folder, name) -> name.endsWith(".csv") && !before.contains(name));
        String text = new String(Files.readAllBytes(csv[0].toPath()));
        // (TOW + 1250) / 1000 = 561619.250 s.
        assertTrue(text, text.contains("TM2, 561619.250, 1 shutter=ON\n"));
        GpxDocument document = new GpxDocument();
        document.load(PrefUtil.getString(app, ""), false);
        assertEquals(1, document.size());
        Waypoint mark = document.get(0);
        // A quarter of the way from 35.6812° to 35.6816° gives 35.6813°.
        assertEquals(35.6813, mark.lat, 1e-9);
        assertEquals(139.767125, mark.lon, 1e-9);
        // The GPS time minus the 18 leap seconds gives 12:00:01.250 UTC.
        assertEquals(Instant.parse("2024-03-23T12:00:01.250Z").toEpochMilli(), mark.time.getTime());
    }

    @Test
    public void theLogViewerShowsATextLogAndAUbxSummary() throws Exception {
        write("2024-03-23_03-00-00.nmea", nmeaLog().getBytes());
        write("2024-03-23_12-00-00.ubx", ubxLog());
        DataActivity activity = open(new Intent());
        // The text log is shown without its carriage returns.
        assertEquals(nmeaLog().replace("\r", ""), viewer(tab(activity, 1), "2024-03-23_03-00-00.nmea"));
        assertEquals("1 NAV PVT pos velocity time len=92\n2 NAV High precision geodetic pos len=36\n"
                + "3 NAV PVT pos velocity time len=92\n4 NAV High precision geodetic pos len=36\n"
                + "5 RAW Obs data 561619.0 len=8176\n6 TIM Time mark len=28\n"
                + "7 NAV PVT pos velocity time len=92\n8 NAV High precision geodetic pos len=36\n",
                viewer(tab(activity, 4), "2024-03-23_12-00-00.ubx"));
    }

    /** What the log viewer shows for the tapped row. */
    static String viewer(DataListFragment list, String name) {
        shadowOf(list.listView).performItemClick(row(list, name));
        LogView view = Robolectric.buildActivity(LogView.class, shadowOf(list.getActivity()).getNextStartedActivity())
                .setup().get();
        return ((TextView) view.findViewById(R.id.txtData)).getText().toString();
    }
}
