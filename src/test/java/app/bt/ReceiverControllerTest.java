package app.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.ble.firmware.BleTransport;
import app.gnss.ConfigPacket;
import app.gnss.MeasurementRate;
import app.gnss.RtkOptions;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import jp.garmerix.drgps.DrGPSLocationService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.SeptentrioResponder;
import standin.StandInLink;
import standin.UbxResponder;

/**
 * The receiver controllers the session picks from the paired name and receiver type: u-blox M8 (UbxGpsController),
 * u-blox F9 with the companion board (UbxConfigurator) and Septentrio (ReceiverConfigurator), against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverControllerTest {
    static final double LAT = 35.681;
    /**
     * A fixed base at 35.5/139.75, with height 40.25 and antenna height 1.5. The expected base
     * height further down is their sum, 41.75.
     */
    static final String[] BASE = {"PREF_NTRIP_BASE", "true", "PREF_TMODE_LAT", "35.5", "PREF_TMODE_LON", "139.75",
            "PREF_TMODE_HEIGHT", "40.25", "PREF_TMMODE_ANT_HEIGHT", "1.5", "PREF_USE_MSM7_OUT", "true",
            "PREF_GNSS_GLONASS", "true"};

    /** Pairs the named receiver and stores the settings (key, value; "true"/"false" as booleans). */
    static Context settings(String name, String type, String... pairs) {
        // Pairs must come as key, value, so an odd count overruns the array at pairs[i + 1].
        Context context = RuntimeEnvironment.getApplication();
        StandInLink.pair(context, name, "00:11:22:33:44:55");
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("PREF_RECEIVER_TYPE", type);
        for (int i = 0; i < pairs.length; i += 2) {
            // Only the exact text "true" or "false" becomes a boolean preference. Numbers such as
            // "200" are stored as strings.
            if (pairs[i + 1].matches("true|false")) {
                edit.putBoolean(pairs[i], Boolean.parseBoolean(pairs[i + 1]));
            } else {
                edit.putString(pairs[i], pairs[i + 1]);
            }
        }
        // commit() writes synchronously, so the service started next reads these values.
        edit.commit();
        return context;
    }


    /** Starts the service as the app does, puts the stand-in on the session's socket and waits for a fix. */
    static TrackingService connect(UbxResponder responder) throws Exception {
        // The service is started through the app's own start action, with flags 0 and start id 1.
        Robolectric.buildService(DrGPSLocationService.class, new Intent("jp.garmerix.DrGPS.START")).create()
                .startCommand(0, 1);
        TrackingService state = DrGPSLocationService.state;
        // This waits up to 10000 ms for the session to open its socket. null means it never did.
        BluetoothSocket socket = StandInLink.socket(10000);
        assertNotNull(socket);
        StandInLink.start(responder, shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder(),
                LAT, 139.767, 40.0);
        // This polls at most 400 × 50 ms = 20 s. A latitude of 0 means no fix has been parsed yet.
        for (int i = 0; i < 400 && state.locationData.latitude == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(LAT, state.locationData.latitude, 1e-6);
        return state;
    }

    /** Runs the controller's configuration on the app's link class piped to the stand-in. */
    static int poll(Context context, UbxGpsController controller, UbxResponder responder) throws Exception {
        // Each direction gets a 64 KiB pipe so the configuration burst fits without the writer
        // blocking on a full buffer.
        PipedInputStream fromApp = new PipedInputStream(1 << 16);
        PipedInputStream toApp = new PipedInputStream(1 << 16);
        controller.transport.writer = new PipedOutputStream(fromApp);
        controller.transport.reader = toApp;
        StandInLink.start(responder, fromApp, new PipedOutputStream(toApp), LAT, 139.767, 40.0);
        // pollState is given a bare service marked running, with the test's context.
        TrackingService service = new TrackingService();
        service.context = context;
        service.running = true;
        return controller.pollState(context, service);
    }

    static BleTransport link() {
        return new BleTransport("") {
            public int connect(int channel, boolean secure) { return 1000; }
            public void close() { aborted = true; }
            public void cancel() { aborted = true; }
            public String getAddress() { return ""; }
            public boolean isConnected() { return !aborted; }
        };
    }

    /** The last frame of this class and id that carried a payload, as the project's decoders read it. */
    static ByteBuffer last(UbxResponder responder, int msgClass, int id) {
        List<byte[]> all = responder.payloads(msgClass, id);
        // This walks from the newest frame back. Empty payloads (UBX polls) are skipped, so the
        // value checked is the last one actually set.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).length > 0) {
                // The frame is rebuilt with its 6-byte header, so the tests read payload byte n at
                // offset 6 + n.
                return ByteBuffer.wrap(UbxResponder.ubx(msgClass, id, all.get(i))).order(ByteOrder.LITTLE_ENDIAN);
            }
        }
        throw new AssertionError(String.format("no %02X-%02X", msgClass, id));
    }

    /** The commands the Septentrio stand-in received that start with the text, once one has come. */
    static List<String> sent(SeptentrioResponder receiver, String start) throws InterruptedException {
        List<String> out = new ArrayList<>();
        // This tries for up to 50 × 20 ms = 1 s and stops at the first pass that finds a match.
        // All matches present at that moment are returned.
        for (int i = 0; i < 50 && out.isEmpty(); i++) {
            synchronized (receiver.commands) {
                for (String command : receiver.commands) {
                    if (command.startsWith(start)) {
                        out.add(command);
                    }
                }
            }
            // The loop sleeps only while nothing has matched.
            Thread.sleep(out.isEmpty() ? 20 : 0);
        }
        return out;
    }

    static UbxResponder f9() {
        UbxResponder receiver = UbxResponder.f9();
        receiver.boardBits = 1;
        return receiver;
    }

    /**
     * This runs both before and after each test, so a service left in the static state by a failed
     * test is stopped before the next one starts.
     */
    @Before
    @After
    public void end() {
        if (DrGPSLocationService.state != null) {
            DrGPSLocationService.state.setServiceRunning(-1, false, false);
            DrGPSLocationService.state = null;
        }
    }

    @Test
    public void m8ConfiguredFromTheSettingsOnConnectThenFixesStream() throws Exception {
        settings("DG-PRO1S-0001", "", "PREF_MESURE_RATE", "200", "PREF_UBX_CFG_MINELEV", "10",
                "PREF_UBX_CFG_CNOTHESH", "25", "PREF_NAV5_DYNAMICS", "4", "PREF_GNSS_GLONASS", "false",
                "PREF_GNSS_BeiDo", "true", "PREF_GNSS_GPS", "false", "PREF_NMEA_VERSION", "3",
                "PREF_NMEA_USE_GP_ID", "true");
        UbxResponder receiver = UbxResponder.m8();
        assertTrue(connect(receiver).dataSource instanceof UbxGpsController);
        MeasurementRate rate = new MeasurementRate();
        rate.read(last(receiver, 6, 0x08));
        assertEquals(200, rate.periodMs);
        ConfigPacket nav5 = new ConfigPacket();
        nav5.read(last(receiver, 6, 0x24));
        assertEquals(4, nav5.mode);
        assertEquals(10, nav5.fixRate);
        assertEquals(25, nav5.power);
        // CFG-GNSS blocks by gnssId: GPS on, GLONASS off, BeiDou on, QZSS (the "GPS QZSS" switch) off
        RtkOptions gnss = new RtkOptions();
        gnss.read(last(receiver, 6, 0x3E));
        assertEquals(1, gnss.slots[0].value & 1);
        assertEquals(0, gnss.slots[6].value & 1);
        assertEquals(1, gnss.slots[3].value & 1);
        assertEquals(0, gnss.slots[5].value & 1);
        ByteBuffer nmea = last(receiver, 6, 0x17);
        // The offsets are 6 + payload offset because last() keeps the header.
        assertEquals(0x40, nmea.get(6 + 1));
        assertEquals(1, nmea.get(6 + 9));
    }

    @Test
    public void m8MissingPortReplyAsksForAReconnectAndANakIsRetriedThenStops() throws Exception {
        Context context = settings("DG-PRO1S-0001", "");
        UbxResponder silent = UbxResponder.m8();
        // 0x0600 is class 6, id 0, written as class << 8 | id. A missing reply makes pollState
        // return 5.
        silent.silent.add(0x0600);
        assertEquals(5, poll(context, new UbxGpsController(new ReceiverSettings(context), link()), silent));

        // the module behind the Bluetooth module's baud change (model 1) naks its port setting
        UbxResponder naks = UbxResponder.m8();
        naks.nak.add(0x0600);
        ReceiverSettings settings = new ReceiverSettings(context);
        settings.receiverModel = 1;
        // On a nak, pollState returns 2.
        assertEquals(2, poll(context, new UbxGpsController(settings, link()), naks));
        // The retries can still be arriving after pollState returns, so this waits up to 1 s for
        // them.
        for (int i = 0; i < 50 && naks.payloads(6, 0).size() < 6; i++) {
            Thread.sleep(20);
        }
        // Two frames are expected, plus four retries.
        assertEquals(2 + 4, naks.payloads(6, 0).size());
    }

    @Test
    public void f9ConfiguredFromTheSettingsOnConnectThenFixesStream() throws Exception {
        settings("DG-PRO1RW-0001", "DG-PRO1RW", "PREF_UBX_CFG_MINELEV", "10", "PREF_GNSS_SBAS", "false",
                "PREF_MOVING_BASE_ROLE", "64", "PREF_MOVING_BASE_CHANNLE", "3");
        UbxResponder receiver = f9();
        receiver.boardMode = 1;
        TrackingService state = connect(receiver);
        assertTrue(state.dataSource instanceof UbxConfigurator);
        ConfigPacket nav5 = new ConfigPacket();
        nav5.read(last(receiver, 6, 0x24));
        assertEquals(10, nav5.fixRate);
        assertEquals(Long.valueOf(0), receiver.values.get(0x10310020));
        // the board's navigation mode (AE-10) carries the moving base's flags and channel
        ByteBuffer mode = last(receiver, 0xAE, 0x10);
        // The payload offsets are 5 for the flags and 9 for the channel.
        assertEquals(state.settings.receiverState.movingBaseFlags, mode.getInt(6 + 5));
        assertEquals(3, mode.getInt(6 + 9));
    }

    @Test
    public void f9FixedBaseGetsItsPositionAndTheRtcmMessagesChosen() throws Exception {
        Context context = settings("DG-PRO1RW-0001", "DG-PRO1RW", BASE);
        UbxResponder receiver = f9();
        assertEquals(0, poll(context, new UbxConfigurator(new ReceiverSettings(context), link()), receiver));
        Map<Integer, Long> set = receiver.values;
        // The height is set last and may land after pollState returns, so the test waits for it
        // before checking.
        for (int i = 0; i < 50 && !set.containsKey(0x4003000B); i++) {
            Thread.sleep(20);
        }
        // The checks use the BASE values: 355000000 = 35.5 × 1e7, 1397500000 = 139.75 × 1e7, and
        // 4175 = (40.25 + 1.5) m in cm.
        assertEquals(Long.valueOf(2), set.get(0x20030001));
        assertEquals(Long.valueOf(355000000), set.get(0x40030009));
        assertEquals(Long.valueOf(1397500000), set.get(0x4003000A));
        assertEquals(Long.valueOf(4175), set.get(0x4003000B));
        // on UART1: 1005 and MSM7 (1077), no MSM4 (1074)
        assertTrue(set.get(0x209102BE) > 0);
        assertTrue(set.get(0x209102CD) > 0);
        assertEquals(Long.valueOf(0), set.get(0x2091035F));
    }

    @Test
    public void f9ShortedAntennaStopsAndMissingVersionAsksForAReconnect() throws Exception {
        Context context = settings("DG-PRO1RW-0001", "DG-PRO1RW");
        UbxResponder shorted = f9();
        shorted.antennaStatus = 3;
        // An antenna status of 3 makes pollState return 3.
        assertEquals(3, poll(context, new UbxConfigurator(new ReceiverSettings(context), link()), shorted));
        UbxResponder mute = f9();
        // With no version reply, pollState returns 5, the same as a missing port reply.
        mute.version = null;
        assertEquals(5, poll(context, new UbxConfigurator(new ReceiverSettings(context), link()), mute));
    }

    @Test
    public void septentrioConfiguredFromTheSettingsOnConnectThenFixesStream() throws Exception {
        settings("RZS.D-0001", "RZS.D", "PREF_MESURE_RATE", "200", "PREF_UBX_CFG_MINELEV", "10",
                "PREF_GNSS_GLONASS", "false", "PREF_NAV5_DYNAMICS", "4", "PREF_NMEA_VERSION", "2");
        SeptentrioResponder receiver = new SeptentrioResponder();
        assertTrue(connect(receiver).dataSource instanceof ReceiverConfigurator);
        assertEquals(new ArrayList<>(), receiver.rejected);
        // The rate setting of 200 ms shows up as msec200.
        assertFalse(sent(receiver, "sso, Stream1, COM1, PVTGeodetic, msec200").isEmpty());
        assertFalse(sent(receiver, "sem, all, 10").isEmpty());
        assertFalse(sent(receiver, "setReceiverDynamics, Moderate, Automotive").isEmpty());
        assertFalse(sent(receiver, "snv, v3x").isEmpty());
        String tracked = sent(receiver, "snt, ").get(0);
        assertTrue(tracked, tracked.contains("GPSL1CA") && tracked.contains("GALL1BC") && !tracked.contains("GLO"));
    }

    @Test
    public void septentrioFixedBaseGetsItsPositionAndTheRtcmMessagesChosen() throws Exception {
        Context context = settings("RZS.D-0001", "RZS.D", BASE);
        SeptentrioResponder receiver = new SeptentrioResponder();
        assertEquals(0, poll(context, new ReceiverConfigurator(new ReceiverSettings(context), link()), receiver));
        // Each of these commands must be sent exactly once.
        assertEquals(1, sent(receiver, "setDataInOut, COM1, auto, SBF+NMEA+RTCMv3").size());
        // The height 41.7500 is the base height 40.25 plus the antenna height 1.5.
        assertEquals(1, sent(receiver, "sspg, Geodetic1, 35.500000000, 139.750000000, 41.7500").size());
        assertEquals(1, sent(receiver, "spm, Static, StandAlone, Geodetic1").size());
        String output = sent(receiver, "setRTCMv3Output, COM1, RTCM1005").get(0);
        // With MSM7 and GLONASS on, the output list includes 1087, 1117 and 1230, and must not
        // include 1085 or 1115.
        assertTrue(output, output.contains("+RTCM1087+RTCM1230") && output.contains("+RTCM1117")
                && !output.contains("1085") && !output.contains("1115"));
    }
}
