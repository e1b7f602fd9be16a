package jp.garmerix.drgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartupReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopSession() {
        // state is static and would outlive this test, so the session is ended and cleared for the
        // next one.
        if (DrGPSLocationService.state != null) {
            DrGPSLocationService.state.setServiceRunning(-1, false, false);
        }
        DrGPSLocationService.state = null;
    }

    private void boot(boolean startOnBoot) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREF_START_ON_BOOT", startOnBoot).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the boot broadcast before the checks.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bootStartsTheServiceOnlyWhenStartOnBootIsOn() {
        boot(false);
        // With start on boot off, no service start is queued.
        assertNull(shadowOf(app).getNextStartedService());
        boot(true);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals("jp.garmerix.drgps", intent.getPackage());
        // Robolectric only records the start, so the service is built from that intent and run
        // here.
        Robolectric.buildService(DrGPSLocationService.class, intent).create().startCommand(0, 1);
        assertTrue(DrGPSLocationService.state.running);
    }
}
