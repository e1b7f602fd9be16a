package jp.garmerix.drgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import jp.garmerix.drgps.inspect.RecieverDiagnosticActivity;
import jp.garmerix.drgps.myzox.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import standin.StandInInspectionServer;
import standin.StandInLink;
import standin.UbxResponder;

/**
 * The receiver diagnostic opened from the main menu for a DG-PRO1S (Test 1), against the stand-in inspection server
 * and the stand-in receiver found by discovery.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverDiagnosticTest {
    private static final String MAC = "00:11:22:33:44:77";
    private final Application app = RuntimeEnvironment.getApplication();
    private final StandInInspectionServer server;
    private MainScreen screen;
    private ActivityController<RecieverDiagnosticActivity> controller;
    private RecieverDiagnosticActivity diagnostic;

    /**
     * JUnit makes a new instance for each test, so each test gets its own inspection server.
     */
    public ReceiverDiagnosticTest() throws Exception {
        server = new StandInInspectionServer();
    }

    @After
    public void stop() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Every test calls start(), which sets screen.
        screen.stop();
        server.close();
    }

    /** Opens the diagnostic from the main menu with the DG-PRO1S, Test 1 and an employee number chosen, and starts it. */
    private void start() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Inspect_Server", "127.0.0.1:" + server.port())
                .putInt("Inspect_Receiver", 5).putInt("Inspect_diagType", 0).putString("Inspect_Employee", "12").commit();
        screen = MainScreen.start();
        shadowOf(screen.activity).clickMenuItem(R.id.menu_diagnostic);
        // The intent the menu click started is the one the diagnostic activity is built from.
        controller = Robolectric.buildActivity(RecieverDiagnosticActivity.class, shadowOf(screen.activity).getNextStartedActivity());
        // The main screen is paused and stopped as it would be when the diagnostic comes to the
        // front.
        screen.controller.pause().stop();
        diagnostic = controller.setup().get();
        // This runs the work posted during setup, before the start button is clicked.
        ShadowLooper.idleMainLooper();
        diagnostic.findViewById(R.id.start_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper, with the service running the intents started for it, until the condition holds. */
    private void await(long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        boolean held = StandInLink.await(timeoutMs, () -> {
            Intent started;
            // This drains every queued intent on each poll, so starts made between polls are not
            // left behind.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                // Robolectric also lists a bind as a started service: only the intents with an action are starts
                if (started.getAction() != null) {
                    screen.service.withIntent(started).startCommand(0, 1);
                }
            }
            return condition.getAsBoolean();
        });
        // The diagnostic's status goes into the message to show where the run stalled.
        assertTrue("timed out: " + status(), held);
    }

    private String text(int id) {
        return ((TextView) diagnostic.findViewById(id)).getText().toString();
    }

    private String status() {
        return text(R.id.txtStatus);
    }

    @Test
    public void locksPassesTheChecksAgainstTheStandInAndReportsTheResult() throws Exception {
        start();
        BluetoothDevice device = StandInLink.found(app, "DG-PRO1S_0001", MAC, -40);
        await(5000, () -> StandInLink.bonded(app, device));
        // Before pairing, exactly one request is made: the lock, "1" followed by the MAC.
        assertEquals("[1" + MAC + "]", server.requests.toString());
        // the bond receiver binds the service half a second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        UbxResponder receiver = UbxResponder.m8();
        receiver.boardBits = 1;
        receiver.boardFirmware = "4.3.4";
        BluetoothSocket socket = StandInLink.socket(10000);
        screen.receiver = StandInLink.start(receiver, shadowOf(socket).getOutputStreamSink(),
                shadowOf(socket).getInputStreamFeeder(), 35.681236, 139.767125, 40.0);
        screen.receiver.speed = 20;
        // a second of the screen's clock for each second in which the checks have seen a fix, and once the run stops
        await(60000, () -> {
            String button = diagnostic.startButton.getText().toString();
            if (diagnostic.scanState.timeout >= diagnostic.tickCount || !button.equals("Stop")) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            return button.equals("Start");
        });
        assertEquals("TEST Complete success", status());
        assertTrue(text(R.id.txtFWGnss), text(R.id.txtFWGnss).startsWith("OK FWVER=SPG 3.01"));
        assertEquals("OK 4.3.4", text(R.id.txtFWHost));
        assertEquals("OK G8 S8 E8 B8 Q8 R0", text(R.id.txtSatellites));
        // the result: MAC, mode, serial, test 1, versions, employee, the link's byte count and the checks passed
        // (fix, satellites, signals, C/N0, GNSS and board versions, interval, and the three manual checks)
        String result = server.results.get(0);
        assertTrue(result, result.startsWith(MAC + ",5, ,1,SPG 3.01,4.3.4,12,BT Msgs "));
        // The bits make 127 + 2048 + 4096 + 16384 = 22655: bits 0 to 6, 11, 12 and 14.
        assertTrue(result, result.endsWith("," + (127 | 2048 | 4096 | 16384)));
        // That is the lock and one more request. The empty lock set after it means the run
        // released its lock.
        assertEquals(2, server.requests.size());
        assertTrue(server.locked.isEmpty());
    }

    @Test
    public void aReceiverAlreadyLockedIsRefusedAndNotPaired() throws Exception {
        // The MAC is locked before the run starts, so the first request is refused.
        server.locked.add(MAC);
        start();
        BluetoothDevice device = StandInLink.found(app, "DG-PRO1S_0001", MAC, -40);
        await(5000, () -> diagnostic.startButton.getText().toString().equals("Start"));
        assertEquals("Already locked " + MAC, status());
        // A refused lock leaves the device unbonded.
        assertEquals(BluetoothDevice.BOND_NONE, device.getBondState());
        assertEquals("[1" + MAC + "]", server.requests.toString());
    }
}
