package jp.garmerix.drgps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import androidx.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import app.ble.firmware.FirmwareDownloader;
import app.ble.firmware.UploadProgress;
import jp.garmerix.drgps.myzox.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import standin.StandInDownloads;
import standin.StandInLink;
import standin.UbxResponder;

/** The receiver's firmware from the main menu and the service intent, against the stand-in host and board. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {
    private StandInDownloads host;
    private MainScreen screen;
    private UbxResponder receiver;

    @Before
    public void route() throws Exception {
        host = new StandInDownloads(35.681236, 139.767125);
        StandInLink.route(host.port());
    }

    @After
    public void stop() {
        screen.stop();
        host.close();
    }

    /** A board of hardware type 4 running the given firmware, connected from the program's start, its info read. */
    private void connect(String firmware) throws Exception {
        receiver = UbxResponder.f9();
        receiver.boardBits = 1;
        receiver.boardFirmware = firmware;
        screen = MainScreen.connect(receiver, "DG-PRO1RW-0001", "DG-PRO1RW");
        assertTrue(StandInLink.await(15000, () -> screen.activity.uiMode == 2));
        // back on the screen, the running session asks the board for its info again (event 2)
        screen.returnToScreen();
        assertTrue(StandInLink.await(5000, () -> DrGPSLocationService.getDispatcher().espInfoDecoder.name.equals(firmware)));
        // the settings applied on the return are acknowledged before an update waits for its own answer
        long[] quiet = {0, -1};
        assertTrue(StandInLink.await(20000, () -> {
            if (receiver.frames.size() != quiet[1]) {
                quiet[1] = receiver.frames.size();
                quiet[0] = System.currentTimeMillis();
            }
            // 1.5 s with no new frame counts as settled; the whole wait is capped at 20 s.
            return System.currentTimeMillis() - quiet[0] > 1500;
        }));
    }

    /** The outside action, as the boot start sends it. */
    private static String outsideAction() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("PREF_START_ON_BOOT", true).commit();
        // Cleared first so getNextStartedService returns the boot start's intent, not one the
        // screen started before.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        new StartupReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction();
    }

    @Test
    public void theDialogListsTheHostsVersionsAndTheChosenOneIsSentWholeToTheBoard() throws Exception {
        connect("1.3.20");
        shadowOf(screen.activity).clickMenuItem(R.id.menu_firmware);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Spinner versions = dialog.findViewById(R.id.spnFirmVersion);
        // The versions load from the host after the dialog shows, hence the wait.
        assertTrue(StandInLink.await(5000, () -> versions.getCount() == 2));
        assertEquals("2.0.1", versions.getItemAtPosition(0));
        assertEquals("1.3.20", ((TextView) dialog.findViewById(R.id.txtFirmCurrent)).getText().toString());
        // Position 1 is the version the board receives: 2.1.0, seen in the toast, the request and
        // the installed image.
        versions.setSelection(1);
        ShadowLooper.idleMainLooper();
        View update = dialog.findViewById(R.id.btnFirmUpdate);
        assertEquals(View.VISIBLE, update.getVisibility());
        // Cleared so the next started service is the one the update button started.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        update.performClick();
        // the service runs the intent the button started
        screen.service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        assertTrue(StandInLink.await(20000, () -> "2.1.0 firmware updated!".equals(ShadowToast.getTextOfLatestToast())));
        // installed is the whole image the board received, equal byte for byte to the host's.
        assertArrayEquals(StandInDownloads.firmwareImage("dgpro1rws_4_firmware.exe", "2.1.0"), receiver.installed);
        assertEquals("2.1.0", receiver.boardFirmware);
        assertTrue(host.requests.stream().anyMatch(path -> path.endsWith("/firmwareUpdate/2.1.0/dgpro1rws_4_firmware.exe")));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theBoardRefusesTheImageOfTheVersionItRunsWithTheCodesMessage() throws Exception {
        connect("2.1.0");
        // "4" is connect's board's hardware type, as in the file name dgpro1rws_4_firmware.exe.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrGPSLocationService.class)
                .setAction(outsideAction()).putExtra("WORKER_TASK_EXT_FIRM_UPD", "4");
        screen.service.withIntent(intent).startCommand(0, 2);
        // percent -2 carries the board's refusal together with its message.
        assertTrue(StandInLink.await(20000, () -> FirmwareDownloader.statusData.getValue() != null
                && ((UploadProgress) FirmwareDownloader.statusData.getValue()).percent == -2));
        assertEquals("Current version is the latest firmware. No need update.",
                ((UploadProgress) FirmwareDownloader.statusData.getValue()).error);
        // With no version named, the image is asked for without a version folder in its path.
        assertTrue(host.requests.stream().anyMatch(path -> path.endsWith("/firmwareUpdate/dgpro1rws_4_firmware.exe")));
        // Nothing reaches the board.
        assertNull(receiver.installed);
    }
}
