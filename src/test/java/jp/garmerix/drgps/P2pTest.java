package jp.garmerix.drgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.gnss.FrameHeader;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import jp.garmerix.drgps.gnss.ntrip.NtripDataHandler;
import jp.garmerix.drgps.gnss.ntrip.WebRtcRoverSession;
import jp.garmerix.drgps.gnss.ntrip.WebRtcSession;
import jp.garmerix.drgps.myzox.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.StandInCaster;
import standin.StandInLink;
import standin.UbxResponder;

/**
 * P2P corrections from the program's start over the peer SDK, whose native side is the stand-in broker: the
 * session as base with the F9 stand-in, or as rover, and the other phone's side made directly on the same broker.
 */
@RunWith(RobolectricTestRunner.class)
public class P2pTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private MainScreen screen;
    private UbxResponder receiver;
    private WebRtcSession other;

    @After
    public void stop() {
        // Only the first two tests make the other side, so it can still be null here.
        if (other != null) {
            other.stop();
        }
        if (screen != null) {
            screen.stop();
        }
    }

    /** P2P on with the peer id, as base (a fixed position) or as rover, with the F9 behind the board. */
    private void connect(String peerId, boolean base) throws Exception {
        // commit() writes at once, so the settings are in place before the screen connects below.
        // The flag picks the base or the rover key.
        prefs.edit().putBoolean("PREF_P2P", true).putString("PREF_P2P_PEER_ID", peerId)
                .putBoolean(base ? "PREF_NTRIP_BASE" : "PREF_NTRIP_USE", true).putString("PREF_TMODE_LAT", "35.5")
                .putString("PREF_TMODE_LON", "139.75").putString("PREF_TMODE_HEIGHT", "40.25").commit();
        receiver = UbxResponder.f9();
        receiver.boardBits = 1;
        screen = MainScreen.connect(receiver, "DG-PRO1RW-0001", "DG-PRO1RW");
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        assertTrue("timed out", StandInLink.await(20000, condition));
    }

    private static boolean contains(byte[] data, byte[] part) {
        // The bound stops where part would run past data. A part longer than data finds nothing,
        // and an empty part matches at once.
        for (int i = 0; i + part.length <= data.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theBaseSessionSendsTheReceiversRtcmFramesToARoverOfItsId() throws Exception {
        connect("field.1", true);
        // The other side is made only once the base waits for a client, so it finds the base
        // registered.
        await(() -> screen.text(R.id.txtNtripStatus).equals("Wait for client"));
        List<byte[]> frames = new CopyOnWriteArrayList<>();
        other = new WebRtcSession(RuntimeEnvironment.getApplication(), "field.1");
        other.dataHandler = new NtripDataHandler() {
            @Override
            public boolean onData(byte[] data, int length) {
                // Only the first length bytes are kept, in a copy the list owns.
                frames.add(Arrays.copyOf(data, length));
                return true;
            }

            @Override
            public String getGgaSentence() {
                return null;
            }
        };
        other.start();
        byte[] station = receiver.rtcm(1005);
        // The station frame must arrive byte for byte, while the 1074 message is matched only by
        // its type.
        await(() -> frames.stream().anyMatch(frame -> Arrays.equals(frame, station))
                && frames.stream().anyMatch(frame -> StandInCaster.messageType(frame) == 1074));
        assertEquals(5, other.getState());
        await(() -> screen.text(R.id.txtNtripStatus).equals("Running"));
    }

    @Test
    public void theRoverSessionWritesABasesFramesToItsReceiverAndThePanelShowsTheStream() throws Exception {
        // Here the other side starts before the screen connects, the reverse of the base test, so
        // the base is there when the rover looks for it.
        other = new WebRtcRoverSession(RuntimeEnvironment.getApplication(), "field.2");
        other.start();
        connect("field.2", false);
        byte[] station = receiver.rtcm(1005);
        FrameHeader header = new FrameHeader();
        header.type = 3;
        // dataLength is a short, so a frame over 32767 bytes would wrap negative.
        header.dataLength = (short) station.length;
        await(() -> {
            // The frame is sent again on every poll until it is seen, so it does not matter when
            // the rover becomes ready.
            other.process(station, header, null);
            return contains(screen.receiver.received(), station) && screen.text(R.id.txtNtripSignal).contains("St ARP");
        });
        assertEquals("Running", screen.text(R.id.txtNtripStatus));
    }

    @Test
    public void aRoverOfAnIdNoBaseRegisteredShowsThePeerUnavailableErrorAndWaits() throws Exception {
        connect("nobody", false);
        await(() -> screen.text(R.id.txtNtripStatus).equals("Wait for peer"));
        // The rover asks for the peer id with "_BASE" appended.
        assertEquals("Could not connect to peer nobody_BASE", screen.text(R.id.txtNtripDevice));
    }
}
