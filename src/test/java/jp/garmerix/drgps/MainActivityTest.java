package jp.garmerix.drgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.bt.TrackingService;
import jp.garmerix.drgps.myzox.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.StandInLink;

/** The main screen run from the program's start, joined to the service and the stand-in receiver. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainScreen screen;

    @After
    public void stop() {
        screen.stop();
    }

    @Test
    public void startBindsTheServiceAndWaitsForAPairedReceiver() {
        screen = MainScreen.start();
        assertNotNull(screen.activity.findViewById(R.id.lyHeader));
        assertNotNull(screen.activity.locationService);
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
        assertEquals("--", screen.text(R.id.txtSatellites));
        assertEquals(0, screen.activity.satelliteController.adapter.getCount());
        assertTrue("the session still runs", DrGPSLocationService.state.running);
    }

    @Test
    public void aStatusCodeFromTheServiceShowsItsSnackbar() throws Exception {
        // a receiver named in the settings but not paired with the phone: the session posts 1002
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("BluetoothPairedName", "STANDIN-GNSS").commit();
        screen = MainScreen.start();
        assertTrue(StandInLink.await(10000, () -> {
            TextView text = screen.activity.findViewById(com.google.android.material.R.id.snackbar_text);
            return text != null && text.getText().toString().equals("No paired device");
        }));
    }
}
