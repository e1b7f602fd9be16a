package jp.garmerix.drgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Base64;
import android.widget.EditText;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import jp.garmerix.drgps.myzox.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import standin.NetworkShadow;
import standin.StandInCaster;
import standin.StandInLink;
import standin.UbxResponder;

/**
 * The session's network streams from the program's start, with an F9 base or rover behind the companion board:
 * the NTRIP client and server against the stand-in caster, the phone's own caster and the TCP output.
 */
@RunWith(RobolectricTestRunner.class)
public class NtripTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private MainScreen screen;
    private UbxResponder receiver;

    @After
    public void stop() {
        if (screen != null) {
            screen.stop();
        }
    }

    private void connect() throws Exception {
        receiver = UbxResponder.f9();
        receiver.boardBits = 1;
        screen = MainScreen.connect(receiver, "DG-PRO1RW-0001", "DG-PRO1RW");
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        assertTrue("timed out", StandInLink.await(20000, condition));
    }

    /** The NTRIP client's settings for the caster ("Other" host type), sending GGA. */
    private void client(StandInCaster caster, String password) {
        prefs.edit().putBoolean("PREF_NTRIP_USE", true).putString("PREF_NTRIP_CLIENT_HOST_TYPE", "0")
                .putString("PREF_NTRIP_HOST", "127.0.0.1").putString("PREF_NTRIP_PORT", "" + caster.port())
                .putString("PREF_NTRIP_MOUNTPOINT", "MNT").putString("PREF_NTRIP_USERNAME", "user")
                .putString("PREF_NTRIP_PASSWORD", password).putString("PREF_NTRIP_SEND_GGA", "1").commit();
    }

    /** The base's settings: a fixed position, MSM7, and the server's host, port and mount point. */
    private void base(String host, int port) {
        prefs.edit().putBoolean("PREF_NTRIP_BASE", true).putString("PREF_TMODE_LAT", "35.5")
                .putString("PREF_TMODE_LON", "139.75").putString("PREF_TMODE_HEIGHT", "40.25")
                .putBoolean("PREF_USE_MSM7_OUT", true).putString("PREF_NTRIP_SRV_HOST", host)
                .putString("PREF_NTRIP_SRV_PORT", "" + port).putString("PREF_NTRIP_SRV_MOUNTPOINT", "SRV")
                .putString("PREF_NTRIP_SRV_PASSWORD", "pw").putString("PREF_NTRIP_MOUNTPOINT", "CLIENT").commit();
    }

    private static boolean contains(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return true;
            }
        }
        return false;
    }

    private static int freePort() throws Exception {
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return probe.getLocalPort();
        }
    }

    @Test
    public void clientSendsRequestAndGgaAndTheCastersRtcmReachesTheReceiverWhileThePanelShowsIt() throws Exception {
        try (StandInCaster caster = new StandInCaster("MNT", "user", "pass")) {
            client(caster, "pass");
            connect();
            await(() -> !caster.ggas.isEmpty());
            String request = caster.requests.get(0);
            assertTrue(request, request.startsWith("GET /MNT HTTP/1.0\r\n"));
            assertTrue(request, request.contains("/1.0.1\r\n"));
            assertTrue(request, request.contains("Authorization: Basic "
                    + Base64.encodeToString("user:pass".getBytes(), Base64.NO_WRAP)));
            assertTrue(caster.ggas.get(0), caster.ggas.get(0).startsWith("$GPGGA,"));
            assertTrue(caster.ggas.get(0), caster.ggas.get(0).contains(",3540.8741600,N,13946.0275000,E,"));
            byte[] station = receiver.rtcm(1005);
            await(() -> {
                caster.send(station);
                return contains(screen.receiver.received(), station)
                        && screen.text(R.id.txtNtripSignal).contains("St ARP");
            });
            assertEquals("Running", screen.text(R.id.txtNtripStatus));
            // the panel's pause stops the client, its play starts it again
            screen.activity.findViewById(R.id.btnNtrip).performClick();
            await(() -> screen.text(R.id.txtNtripStatus).equals("Closed"));
            screen.activity.findViewById(R.id.btnNtrip).performClick();
            await(() -> caster.requests.size() == 2);
        }
    }

    @Test
    @Config(shadows = NetworkShadow.class)
    public void aClientOverTheBasesWifiAsksForThatNetworkAndReachesTheCasterThroughIt() throws Exception {
        try (StandInCaster caster = new StandInCaster("MNT", "user", "pass")) {
            client(caster, "pass");
            prefs.edit().putString("PREF_NTRIP_CLIENT_HOST_TYPE", "22").putString("PREF_WIFI_SSID", "BASE-AP")
                    .putString("PREF_WIFI_PASSWD", "base-pass").commit();
            connect();
            ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
            await(() -> !shadowOf(connectivity).getNetworkCallbacks().isEmpty());
            assertTrue(caster.requests.isEmpty());
            Network wifi = ShadowNetwork.newInstance(7);
            for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
                callback.onAvailable(wifi);
            }
            await(() -> !caster.requests.isEmpty());
            assertTrue(caster.requests.get(0), caster.requests.get(0).startsWith("GET /MNT HTTP/1.0\r\n"));
        }
    }

    /** Sets the client's mount point in its dialog, as a tap on the row and OK do. */
    private static void mount(PreferenceFragmentCompat client, String mount) {
        client.findPreference("PREF_NTRIP_MOUNTPOINT").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edtMaountPoint)).setText(mount);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aClientSetUpInTheSettingsWhileConnectedShowsThePanelRunningAndAWrongMountTheError() throws Exception {
        try (StandInCaster caster = new StandInCaster("MNT", "user", "pass")) {
            connect();
            await(() -> !screen.text(R.id.txtLatitude).equals("--"));
            PrefActivity settings = screen.openSettings();
            MainScreen.page(settings, "PREF_NTRIP").findPreference("PREF_NTRIP_USE").performClick();
            PreferenceFragmentCompat client = MainScreen.page(settings, "PREF_NTRIP_CLT_H");
            ((EditTextPreference) client.findPreference("PREF_NTRIP_HOST")).setText("127.0.0.1");
            ((EditTextPreference) client.findPreference("PREF_NTRIP_PORT")).setText("" + caster.port());
            ((EditTextPreference) client.findPreference("PREF_NTRIP_USERNAME")).setText("user");
            ((EditTextPreference) client.findPreference("PREF_NTRIP_PASSWORD")).setText("pass");
            mount(client, "MNT");
            screen.closeSettings(settings);
            await(() -> screen.text(R.id.txtNtripStatus).equals("Running"));
            assertEquals("MNT", screen.text(R.id.txtNtripCaption));

            settings = screen.openSettings();
            MainScreen.page(settings, "PREF_NTRIP");
            mount(MainScreen.page(settings, "PREF_NTRIP_CLT_H"), "OTHER");
            screen.closeSettings(settings);
            await(() -> screen.text(R.id.txtNtripStatus).equals("Wait for retry"));
            assertEquals("OTHER", screen.text(R.id.txtNtripCaption));
            assertTrue(screen.text(R.id.txtNtripDevice), screen.text(R.id.txtNtripDevice).contains("Missing mount point"));
        }
    }

    @Test
    public void aRefusedClientShowsTheCastersAnswerAndWaitsToRetry() throws Exception {
        try (StandInCaster caster = new StandInCaster("MNT", "user", "pass")) {
            client(caster, "wrong");
            connect();
            await(() -> screen.text(R.id.txtNtripStatus).equals("Wait for retry"));
            assertTrue(screen.text(R.id.txtNtripDevice), screen.text(R.id.txtNtripDevice).contains("401 Unauthorized"));
            assertEquals(1, caster.requests.size());
        }
    }

    @Test
    public void serverSendsItsOwnMountPointAndTheReceiversRtcm() throws Exception {
        try (StandInCaster caster = new StandInCaster("SRV", "", "pw")) {
            base("127.0.0.1", caster.port());
            // the F9 sends no 1008, so the server adds its own after each 1005
            prefs.edit().putBoolean("PREF_OUTPUT_RTCM_1008", true).commit();
            connect();
            await(() -> {
                List<Integer> types = new ArrayList<>();
                synchronized (caster.frames) {
                    caster.frames.forEach(frame -> types.add(StandInCaster.messageType(frame)));
                }
                return types.contains(1005) && types.contains(1008) && types.contains(1077);
            });
            String source = caster.sources.get(0);
            assertTrue(source, source.startsWith("SOURCE pw SRV\r\nSource-Agent: NTRIP "));
            assertTrue(source, source.contains("\r\nSTR: STR;SRV;127.0.0.1;RTCM 3.3;"));
        }
    }

    @Test
    public void theOwnCasterServesTheReceiversRtcmToARoverOfItsMountPoint() throws Exception {
        int port = freePort();
        base("0.0.0.0", port);
        connect();
        await(() -> DrGPSLocationService.state.handler.correctionClient != null
                && DrGPSLocationService.state.handler.correctionClient.getState() == 3);
        try (Socket other = new Socket("127.0.0.1", port)) {
            other.getOutputStream().write("GET /OTHER HTTP/1.0\r\n\r\n".getBytes());
            assertEquals(-1, other.getInputStream().read());
        }
        try (Socket rover = new Socket("127.0.0.1", port)) {
            rover.getOutputStream().write("GET /SRV HTTP/1.0\r\nUser-Agent: NTRIP rover\r\n\r\n".getBytes());
            DataInputStream input = new DataInputStream(rover.getInputStream());
            byte[] reply = new byte[14];
            input.readFully(reply);
            assertEquals("ICY 200 OK\r\n\r\n", new String(reply, StandardCharsets.US_ASCII));
            byte[] header = new byte[5];
            input.readFully(header);
            assertEquals(0xD3, header[0] & 0xff);
            int type = (header[3] & 0xff) << 4 | (header[4] & 0xff) >> 4;
            assertTrue("" + type, type == 1005 || type == 1077);
        }
    }

    @Test
    public void theTcpOutputDeliversNmeaToAListener() throws Exception {
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            prefs.edit().putBoolean("PREF_DATA_SERVICE_USE_TCP_AND", true).putString("PREF_DATA_HOST_ADDR_AND", "127.0.0.1")
                    .putString("PREF_DATA_TCP_PORT_AND", "" + listener.getLocalPort()).commit();
            connect();
            listener.setSoTimeout(20000);
            try (Socket peer = listener.accept()) {
                peer.setSoTimeout(20000);
                InputStream input = peer.getInputStream();
                BufferedReader lines = new BufferedReader(new InputStreamReader(input, StandardCharsets.US_ASCII));
                String line;
                do {
                    line = lines.readLine();
                } while (!line.contains("GGA"));
                assertTrue(line, line.contains(",3540.87416,N,13946.02750,E,"));
            }
        }
    }
}
