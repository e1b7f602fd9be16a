package jp.garmerix.drgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import app.bt.LogWriter;
import app.bt.TrackingService;
import app.waypoint2.WaypointSettings;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import jp.garmerix.drgps.myzox.R;
import net.renvanix.FileRecorder;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import standin.StandInLink;
import standin.UbxResponder;

/** The main screen run from the program's start, joined to the service and the stand-in receiver. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainScreen screen;

    @After
    public void stop() {
        screen.stop();
    }

    /** The snackbar's text, "" while none shows. */
    private String snackbar() {
        // The snackbar's view exists only while one shows.
        TextView text = screen.activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text != null ? text.getText().toString() : "";
    }

    /** A u-blox F9 behind the companion board with the given firmware, connected from the program's start. */
    private UbxResponder connectToBoard(String boardFirmware) throws Exception {
        UbxResponder receiver = UbxResponder.f9();
        receiver.boardBits = 1;
        receiver.boardFirmware = boardFirmware;
        screen = MainScreen.connect(receiver, "DG-PRO1RW-0001", "DG-PRO1RW");
        assertTrue(StandInLink.await(15000, () -> screen.activity.uiMode == 2));
        return receiver;
    }

    /** Clicks the main menu's entry and then OK on the dialog it shows, after the given setup of the dialog. */
    private void menuDialog(int item, java.util.function.Consumer<AlertDialog> setup) {
        shadowOf(screen.activity).clickMenuItem(item);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        setup.accept(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The last payload of this class and id that the stand-in received with the given length. */
    private static ByteBuffer last(UbxResponder receiver, int msgClass, int id, int length) {
        // One class and id go out with payloads of different lengths; the length picks the message
        // meant, newest first.
        List<byte[]> all = receiver.payloads(msgClass, id);
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).length == length) {
                // UBX payloads are little-endian.
                return ByteBuffer.wrap(all.get(i)).order(ByteOrder.LITTLE_ENDIAN);
            }
        }
        // For example "no 06-AF".
        throw new AssertionError(String.format("no %02X-%02X", msgClass, id));
    }

    @Test
    public void startBindsTheServiceAndWaitsForAPairedReceiver() {
        screen = MainScreen.start();
        assertNotNull(screen.activity.findViewById(R.id.lyHeader));
        assertNotNull(screen.activity.locationService);
        // Right after the start no receiver is paired, so the session does not run and startId
        // stays -1.
        assertFalse(DrGPSLocationService.state.running);
        assertEquals(-1, TrackingService.startId);
        assertEquals("--", screen.text(R.id.txtLatitude));
    }

    @Test
    public void showsTheStandInsPositionAndSatellites() throws Exception {
        screen = MainScreen.connect(35.681236, 139.767125, 40.0);
        // GSA (DOP) follows GGA in an epoch, so the second epoch shows all of them
        StandInLink.await(10000, () -> screen.text(R.id.txtDop).equals("0.9 / 1.3 / 1.6")
                && screen.activity.satelliteController.adapter.getCount() == 8);
        // The await above is not asserted; these assertions fail with the shown values if it timed
        // out.
        assertEquals("35.681236000", screen.text(R.id.txtLatitude));
        assertEquals("139.767125000", screen.text(R.id.txtLongitude));
        assertEquals("8", screen.text(R.id.txtSatellites));
        assertEquals("0.9 / 1.3 / 1.6", screen.text(R.id.txtDop));
        assertEquals(8, screen.activity.satelliteController.adapter.getCount());
    }

    @Test
    public void theTimerClearsTheValuesWhenTheStandInStopsSending() throws Exception {
        screen = MainScreen.connect(35.681236, 139.767125, 40.0);
        assertTrue(StandInLink.await(10000, () -> !screen.text(R.id.txtLatitude).equals("--")));
        screen.receiver.sending = false;
        // three ticks of the per-second timer without a fix
        assertTrue(StandInLink.await(6000, () -> screen.text(R.id.txtLatitude).equals("--")));
        // The satellites are cleared with the position, while the session keeps running.
        assertEquals("--", screen.text(R.id.txtSatellites));
        assertEquals(0, screen.activity.satelliteController.adapter.getCount());
        assertTrue("the session still runs", DrGPSLocationService.state.running);
    }

    @Test
    public void aSurveyPointIsAveragedIntoTheSessionsGpx() throws Exception {
        screen = MainScreen.connect(35.681236, 139.767125, 40.0);
        // a fix shown: the session reads after its connect, which drops what was posted before
        assertTrue(StandInLink.await(10000, () -> screen.activity.addPointButton.isEnabled()
                && !screen.text(R.id.txtLatitude).equals("--")));
        screen.activity.addPointButton.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.timesec)).setText("2");
        // 2 s of averaging keeps the save well inside the 30 s wait; the progress stays hidden
        // until OK.
        assertEquals(View.GONE, dialog.findViewById(R.id.lyProgress).getVisibility());
        // Once saved, the positive button's text turns to "Yes".
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // saved: the dialog asks whether to finish
        assertTrue(StandInLink.await(30000, () -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().equals("Yes")));
        // The file name is built from the session the screen holds.
        Path file = Paths.get(WaypointSettings.buildGpxFileName(screen.activity, screen.activity.sessionStore.session));
        String gpx = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        Files.delete(file); // the log folder is the process's
        // Only the leading digits are matched, as the averaged value may carry more.
        assertTrue(gpx, gpx.contains("lat=\"35.681236") && gpx.contains("lon=\"139.767125"));
    }

    @Test
    public void aStatusCodeFromTheServiceShowsItsSnackbar() throws Exception {
        // a receiver named in the settings but not paired with the phone: the session posts 1002
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("BluetoothPairedName", "STANDIN-GNSS").commit();
        // "STANDIN-GNSS" is never paired in this test.
        screen = MainScreen.start();
        assertTrue(StandInLink.await(10000, () -> {
            TextView text = screen.activity.findViewById(com.google.android.material.R.id.snackbar_text);
            return text != null && text.getText().toString().equals("No paired device");
        }));
    }

    @Test
    public void theButtonSuffixDialogSendsTheSuffixTheBoardReceives() throws Exception {
        UbxResponder receiver = connectToBoard("1.3.20");
        menuDialog(R.id.menu_bt_suffix, dialog -> ((EditText) dialog.findViewById(R.id.edtSuffix)).setText("AB12"));
        assertTrue(StandInLink.await(5000,
                () -> snackbar().equals("Change BT name suffix or stop bluetooth is successfull!")));
        // The 10-byte 06-AF payload holds the suffix in its first four ASCII bytes; byte 8 is 1
        // here.
        ByteBuffer sent = last(receiver, 6, 0xAF, 10);
        assertEquals("AB12", new String(sent.array(), 0, 4, StandardCharsets.US_ASCII));
        assertEquals(1, sent.get(8));
    }

    @Test
    public void theCompassOffsetsResetReachesTheBoardAndItsAnswerShowsStatus130() throws Exception {
        UbxResponder receiver = connectToBoard("1.3.20");
        screen.activity.findViewById(R.id.compass).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(StandInLink.await(5000, () -> snackbar().equals("DMP compass offsets reset success!")));
        // The reset goes as a 4-byte 06-AC payload whose int is 4194304 (1 << 22).
        assertEquals(4194304, last(receiver, 6, 0xAC, 4).getInt(0));
    }

    @Test
    public void theStartupDialogRefusesBluetoothOffBelowBoardFirmware1317AndSetsTheStartup() throws Exception {
        UbxResponder receiver = connectToBoard("1.3.16");
        // back on the screen, the running session asks the board for its info again (event 2)
        screen.returnToScreen();
        assertTrue(StandInLink.await(5000,
                () -> DrGPSLocationService.getDispatcher().espInfoDecoder.name.equals("1.3.16")));
        menuDialog(R.id.menu_receiver_startup,
                dialog -> ((RadioButton) dialog.findViewById(R.id.rbBluetoothOff)).setChecked(true));
        // Refused before sending: no 06-AF payload reached the board.
        assertEquals("Error F/W can not resolved. Please retry again.", ShadowToast.getTextOfLatestToast());
        assertTrue(receiver.payloads(6, 0xAF).isEmpty());

        menuDialog(R.id.menu_receiver_startup, dialog -> ((RadioButton) dialog.findViewById(R.id.rbGm)).setChecked(true));
        // The mask on the 64-byte 06-AD payload's first int keeps its two low flags.
        assertTrue(StandInLink.await(5000,
                () -> snackbar().equals("Change reciever startup success!\n Please restart RECEIVER!")));
        // GM is the second flag of the board's startup message
        assertEquals(2, last(receiver, 6, 0xAD, 64).getInt(0) & 3);
    }

    @Test
    public void theMotionSwitchShowsTheBoardsAttitudeAndItsChangeOnTheNextEpoch() throws Exception {
        // a base with a motion sensor (the model's bit 8) offers the motion switch
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("PREF_NTRIP_BASE", true).commit();
        // PREF_NTRIP_BASE is set with the RWS model, which the switch needs.
        UbxResponder receiver = UbxResponder.f9();
        receiver.boardBits = 1;
        receiver.attitude = new double[] {1.5, -2.25, 123.45};
        screen = MainScreen.connect(receiver, "DG-PRO1RWS-0001", "DG-PRO1RWS");
        assertTrue(StandInLink.await(15000, () -> screen.activity.motionSwitch.isEnabled()));
        screen.activity.motionSwitch.performClick();
        // Values show with two decimals: 1.5 as R:1.50, -2.25 as P:-2.25, 123.45 as Y:123.45.
        assertTrue(StandInLink.await(5000, () -> screen.text(R.id.txtYaw).equals("Y:123.45")));
        assertTrue(screen.activity.findViewById(R.id.lyMotionValue).isShown());
        assertEquals("R:1.50", screen.text(R.id.txtRoll));
        assertEquals("P:-2.25", screen.text(R.id.txtPitch));
        // The new attitude must show on a later epoch without touching the switch again.
        receiver.attitude = new double[] {-10, 4.5, 350.5};
        assertTrue(StandInLink.await(3000, () -> screen.text(R.id.txtYaw).equals("Y:350.50")));
        assertEquals("R:-10.00", screen.text(R.id.txtRoll));
        assertEquals("P:4.50", screen.text(R.id.txtPitch));
    }

    /** Switches the app's message log on and picks the named Bluetooth messages in the data output page's list, as a user does. */
    private void logMessages(String... names) {
        PrefActivity settings = screen.openSettings();
        PreferenceFragmentCompat output = MainScreen.page(settings, "PREF_NMEA");
        output.findPreference("PREF_DATA_SERVICE_MSGLOG_AND").performClick();
        output.findPreference("PREF_MSGS_BT").performClick();
        ShadowLooper.idleMainLooper();
        androidx.appcompat.app.AlertDialog list = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = list.getListView();
        for (String name : names) {
            int at = 0;
            // Rows read as name, ideographic space, description; matching the space too keeps a
            // name from matching a longer one it starts.
            while (!rows.getAdapter().getItem(at).toString().startsWith(name + "\u3000")) {
                at++;
            }
            // setSelection scrolls the row into view, since a ListView only has child views for
            // visible rows.
            rows.setSelection(at);
            ShadowLooper.idleMainLooper();
            // The child index is the position less the first visible one.
            View row = rows.getChildAt(at - rows.getFirstVisiblePosition());
            assertTrue(name, row.isShown());
            rows.performItemClick(row, at, at);
        }
        // OK saves the picked messages.
        list.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen.closeSettings(settings);
    }

    /** The rates the app has set for the NMEA sentence F0-id through CFG-MSG, in order. */
    private static List<Integer> nmeaRates(UbxResponder receiver, int id) {
        List<Integer> rates = new ArrayList<>();
        for (byte[] p : receiver.payloads(6, 1)) {
            // A 3-byte CFG-MSG payload is class, id and rate; class F0 holds the NMEA sentences.
            if (p.length == 3 && (p[0] & 0xff) == 0xF0 && p[1] == id) {
                rates.add(p[2] & 0xff);
            }
        }
        return rates;
    }

    /** The RAWX frames of a raw-data log after its header frame, each of the stand-in's eight satellites. */
    private static int rawx(Path file) throws Exception {
        ByteBuffer log = ByteBuffer.wrap(Files.readAllBytes(file)).order(ByteOrder.LITTLE_ENDIAN);
        int rawx = 0;
        // The first frame starts at 308: the 300-byte header payload plus 8 framing bytes (2 sync,
        // class, id, 2 length, 2 checksum); each step skips 8 plus the frame's length.
        for (int at = 308; at < log.limit(); at += 8 + log.getShort(at + 4)) {
            // Class 02 and id 15 read together as one little-endian short.
            if (log.getShort(at + 2) == 0x1502) {
                rawx++;
                // The payload starts at at + 6; its byte 11 and byte 21 of the eighth 32-byte
                // block after the 16-byte head both hold 8.
                assertEquals(8, log.get(at + 6 + 11));
                assertEquals(8, log.get(at + 6 + 16 + 32 * 7 + 21));
            }
        }
        return rawx;
    }

    /** Starts the raw-data log with its dialog's OK, lets it take three epochs and stops it from the main menu: its file. */
    private Path rawLog(AlertDialog dialog) throws Exception {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(StandInLink.await(10000, () -> DrGPSLocationService.state.handler.rawRecorder != null));
        Path file = Paths.get(((FileRecorder) DrGPSLocationService.state.handler.rawRecorder).filePath);
        // The caller deletes the file only once this returns; deleteOnExit covers a wait that
        // fails here.
        file.toFile().deleteOnExit();
        // Each RAWX frame of eight satellites is 8 + 16 + 32 * 8 = 280 bytes: 308 + 3 * 280 = 1148
        // bytes.
        assertTrue(StandInLink.await(10000, () -> file.toFile().length() > 308 + 3 * (24 + 32 * 8)));
        shadowOf(screen.activity).clickMenuItem(R.id.menu_raw_log);
        // The same menu entry stops the log; rawRecorder is null once it stopped.
        assertTrue(StandInLink.await(10000, () -> DrGPSLocationService.state.handler.rawRecorder == null));
        return file;
    }

    @Test
    public void messagesPickedInTheSettingsTurnOnWhatTheyNameAndTheMessageAndRawLogsHoldThem() throws Exception {
        UbxResponder receiver = UbxResponder.f9();
        screen = MainScreen.connect(receiver, "DG-PRO1RW-0001", "DG-PRO1RW");
        assertTrue(StandInLink.await(15000, () -> screen.activity.uiMode == 2));
        logMessages("RMC", "RAWX");
        // RMC (F0-04) on and GSA (F0-02) off, RAWX through its CFG-VALSET key
        assertTrue(StandInLink.await(10000, () -> {
            List<Integer> rmc = nmeaRates(receiver, 4);
            List<Integer> gsa = nmeaRates(receiver, 2);
            // Waits until RMC and GSA rates came in equal numbers with the latest RMC rate above
            // zero, so GSA's last rate comes from the same change.
            return rmc.size() == gsa.size() && rmc.get(rmc.size() - 1) > 0;
        }));
        List<Integer> gsa = nmeaRates(receiver, 2);
        // GSA, not picked, is turned off.
        assertEquals(0, (int) gsa.get(gsa.size() - 1));

        shadowOf(screen.activity).clickMenuItem(R.id.menu_raw_log);
        Path file = rawLog(ShadowAlertDialog.getLatestAlertDialog());
        try {
            assertTrue(rawx(file) > 0);
        } finally {
            Files.delete(file);
        }

        // the session ends: the message log holds the receiver's RMC
        screen.service.withIntent(new Intent("STOP")).startCommand(0, 2);
        // The newest .nmea.txt is taken, as the log folder is the process's and may hold earlier
        // tests' logs.
        File log = null;
        for (File written : new File(LogWriter.getLogDirectory(screen.activity)).listFiles((dir, name) -> name.endsWith(".nmea.txt"))) {
            log = log == null || written.lastModified() > log.lastModified() ? written : log;
        }
        String nmea = new String(Files.readAllBytes(log.toPath()), StandardCharsets.US_ASCII);
        assertTrue(nmea, nmea.contains("$GPRMC,"));
    }

    @Test
    public void theRawDataLogWritesTheDialogsHeaderThenTheReceiversRawxAndTheSurveyOffersItsAntennaHeight() throws Exception {
        // an M8 takes its raw rates when it connects: the app's log of the Bluetooth messages with
        // the raw measurements, set before, has the receiver send RAWX
        screen = MainScreen.paired("DG-PRO1S-0001", "DG-PRO1S");
        logMessages("GGA", "RAWX");
        UbxResponder receiver = UbxResponder.m8();
        receiver.boardBits = 1;
        screen.attach(receiver);
        assertTrue(StandInLink.await(15000, () -> screen.activity.uiMode == 2));
        shadowOf(screen.activity).clickMenuItem(R.id.menu_raw_log);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Raw data logging", shadowOf(dialog).getTitle().toString());
        ((EditText) dialog.findViewById(R.id.edtSessionName)).setText("347C");
        ((EditText) dialog.findViewById(R.id.edtPointNumber)).setText("12");
        ((EditText) dialog.findViewById(R.id.edtPointName)).setText("Gate");
        ((EditText) dialog.findViewById(R.id.edtAntennaHeight)).setText("1.234");
        Path file = rawLog(dialog);
        try {
            // The name is session-point_hh-mm-ss.ubx from the dialog's 347C and 12.
            assertTrue(file.getFileName().toString(), file.getFileName().toString().matches("347C-12_\\d\\d-\\d\\d-\\d\\d\\.ubx"));
            ByteBuffer log = ByteBuffer.wrap(Files.readAllBytes(file)).order(ByteOrder.LITTLE_ENDIAN);
            // the header frame (02-70, 300 bytes): session, point number and name, ..., antenna height
            assertEquals(0x7002 << 16 | 0x62B5, log.getInt(0));
            // The session sits at byte 7 in 32 bytes, the point number at 39 in 32, the name at 71
            // in 64, all padded, hence trim; the antenna height is a little-endian double at 263.
            assertEquals(300, log.getShort(4));
            assertEquals("347C", new String(log.array(), 7, 32, StandardCharsets.US_ASCII).trim());
            assertEquals("12", new String(log.array(), 39, 32, StandardCharsets.US_ASCII).trim());
            assertEquals("Gate", new String(log.array(), 71, 64, StandardCharsets.US_ASCII).trim());
            assertEquals(1.234, log.getDouble(263), 1e-9);
            // then RAWX of the stand-in's eight satellites
            assertTrue(rawx(file) >= 3);
        } finally {
            Files.delete(file);
        }
        // the next survey point offers the antenna height the raw log's dialog saved
        screen.activity.addPointButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1.234", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.antennaBottom)).getText().toString());
    }
}
