package jp.garmerix.drgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;

import app.ble.firmware.ResultHolder;
import app.bt.LogWriter;
import app.bt.MadocaPppClient;
import app.bt.TrackingService;
import app.gnss.GpsFix;
import app.gnss.NmeaParser;
import standin.StandInLink;
import standin.StandInReceiver;
import standin.TestProviderShadow;

/** The session run as the main screen starts it (intent jp.garmerix.DrGPS.START), fed by the stand-in receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestProviderShadow.class)
public class DrGPSLocationServiceTest {
    /**
     * Both values are whole minutes (35° 30', 139° 45'), so the NMEA log's ddmm.mmmmm fields come
     * out exact as 3530.00000 and 13945.00000.
     */
    private static final double LAT = 35.5;
    private static final double LON = 139.75;
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private final List<Integer> codes = new ArrayList<>();
    private final List<Integer> errors = new ArrayList<>();
    private final List<Double> fixes = new ArrayList<>();
    private final List<Integer> satellites = new ArrayList<>();
    private ServiceController<DrGPSLocationService> service;
    private StandInReceiver receiver;
    private Intent intent = new Intent("jp.garmerix.DrGPS.START");
    private final Locale locale = Locale.getDefault();

    @After
    public void stopSession() {
        if (receiver != null) {
            receiver.stop();
        }
        // state is static and outlives this test's service; it is cleared so the next test reads
        // the state its own service makes.
        if (DrGPSLocationService.state != null) {
            DrGPSLocationService.state.setServiceRunning(-1, false, false);
        }
        DrGPSLocationService.state = null;
        // The log test changes the default locale; it is put back so later tests run with the one
        // the run began with.
        Locale.setDefault(locale);
    }

    /** Starts the service by intent with its LiveData observed as the main screen observes them. */
    private TrackingService start() {
        service = Robolectric.buildService(DrGPSLocationService.class, intent).create();
        // create() runs the service's onCreate, after which the static state is read here.
        TrackingService state = DrGPSLocationService.state;
        // Fresh LiveData and their forever observers go in before startCommand, so nothing the
        // session posts at its start is missed and no lifecycle owner is needed.
        state.statusBroadcast.liveData = new MutableLiveData();
        state.statusBroadcast.liveData.observeForever(r -> codes.add(((ResultHolder) r).extras.getInt("jp.garmerix.KEY_EXTRA_CODE1")));
        state.errorBroadcast.liveData = new MutableLiveData();
        state.errorBroadcast.liveData.observeForever(r -> errors.add(((ResultHolder) r).extras.getInt("jp.garmerix.KEY_EXTRA_CODE1")));
        state.locationData.liveData = new MutableLiveData();
        state.locationData.liveData.observeForever(f -> fixes.add(((GpsFix) f).latitude + ((GpsFix) f).longitude));
        state.statusData.liveData = new MutableLiveData();
        state.statusData.liveData.observeForever(p -> satellites.add(((NmeaParser) p).satelliteCount));
        service.startCommand(0, 1);
        return state;
    }

    /** Pairs the stand-in, starts the session and waits for its first fix on the LiveData. */
    private TrackingService startWithStandIn() throws Exception {
        // The pairing comes before the start, so the session finds the receiver among the paired
        // devices.
        StandInLink.pair(context, "GNSS-STANDIN", "00:11:22:33:44:55");
        TrackingService state = start();
        receiver = StandInLink.attach(5000, LAT, LON, 40.0);
        // A fix every 200 ms keeps the waits well inside their 10 s limit.
        receiver.interval = 200;
        await(() -> !fixes.isEmpty());
        return state;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        assertTrue("timed out", StandInLink.await(10000, condition));
    }

    @Test
    public void standInFixAndSatellitesReachTheLiveData() throws Exception {
        startWithStandIn();
        assertTrue(codes.contains(1000));
        // The first fix is 175.25 within 1e-9.
        assertEquals(LAT + LON, fixes.get(0), 1e-9);
        await(() -> satellites.contains(8));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void trackAndNmeaLogsHoldTheStandInPositions() throws Exception {
        // a phone whose language writes decimal commas
        Locale.setDefault(Locale.GERMANY);
        // Log type "1" with the Bluetooth message "1" picked makes both the CSV track and the NMEA
        // message log.
        prefs.edit().putString("PREF_LOG_TYPE", "1").putString("PREF_LOG_CYCLE", "-1")
                .putBoolean("PREF_DATA_SERVICE_MSGLOG_AND", true).putStringSet("PREF_MSGS_BT", Collections.singleton("1"))
                .commit();
        startWithStandIn();
        // The STOP intent ends the session before the log folder is read.
        service.withIntent(new Intent("STOP")).startCommand(0, 2);
        String csv = "";
        String nmea = "";
        for (File file : new File(LogWriter.getLogDirectory(context)).listFiles()) {
            if (file.getName().endsWith(".csv")) {
                csv = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } else if (file.getName().endsWith(".nmea.txt")) {
                nmea = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            }
        }
        // The dots here hold only while the track is formatted apart from the German default
        // locale, which would write 35,500000000.
        assertTrue(csv, csv.contains(",35.500000000,139.750000000,40.0000,"));
        assertTrue(nmea, nmea.contains(",3530.00000,N,13945.00000,E,1,08,"));
    }

    @Test
    public void fixIsSetOnTheGpsTestProvider() throws Exception {
        startWithStandIn();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The test provider's fix may come later than the first LiveData fix, so it is awaited on
        // its own.
        await(() -> manager.getLastKnownLocation("gps") != null);
        Location location = manager.getLastKnownLocation("gps");
        assertEquals(LAT, location.getLatitude(), 1e-9);
        assertEquals(LON, location.getLongitude(), 1e-9);
        assertEquals(40.0, location.getAltitude(), 1e-9);
    }

    @Test
    public void unknownLogTypeRunsTheSessionWithoutLog() throws Exception {
        // "5" names no log type; the session must still run and post no error.
        prefs.edit().putString("PREF_LOG_TYPE", "5").commit();
        startWithStandIn();
        assertTrue(errors.isEmpty());
    }

    @Test
    public void receiverNotFoundGivesNoPairedDeviceCode() throws Exception {
        // Only OTHER-RECEIVER is paired while the settings name GNSS-STANDIN, so the named
        // receiver cannot be found.
        StandInLink.pair(context, "OTHER-RECEIVER", "00:11:22:33:44:66");
        prefs.edit().putString("BluetoothPairedName", "GNSS-STANDIN").commit();
        start();
        // 1002 and 3 are awaited one after the other, so their order is not checked.
        await(() -> codes.contains(1002));
        await(() -> codes.contains(3));
    }

    /** The outside action, as the boot start sends it. */
    private String outsideAction() {
        // PREF_START_ON_BOOT is set so the boot receiver starts the service; the test takes the
        // action from that started intent.
        prefs.edit().putBoolean("PREF_START_ON_BOOT", true).commit();
        new StartupReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction();
    }

    @Test
    public void serviceIntentExtrasChangeOnlyExistingSettings() {
        prefs.edit().putString("PREF_LOG_TYPE", "0").commit();
        // PREF_LOG_TYPE exists as "0" and takes the extra's "2"; PREF_NONE is no setting yet and
        // must not be added.
        Intent intent = new Intent(outsideAction()).putExtra("PREF_LOG_TYPE", "2").putExtra("PREF_NONE", "1");
        Robolectric.buildService(DrGPSLocationService.class, intent).create().startCommand(0, 1);
        assertEquals("2", prefs.getString("PREF_LOG_TYPE", ""));
        assertFalse(prefs.contains("PREF_NONE"));
    }

    @Test
    public void madocaSetByTheServiceIntentsExtraStartsTheEngineAndTheFixesKeepComing() throws Exception {
        // the settings page leaves its locked switch off; the outside intent's extra turns it on
        prefs.edit().putBoolean("PREF_QZSS_MADOCA", false).commit();
        // The extra rides on the outside action, as an outside start would send it.
        intent = new Intent(outsideAction()).putExtra("PREF_QZSS_MADOCA", true);
        TrackingService state = startWithStandIn();
        assertTrue(state.settings.qzssMadoca);
        assertTrue(MadocaPppClient.pppService.isStart());
        int seen = fixes.size();
        // More than three new fixes after the engine started show the stream goes on with MADOCA
        // on.
        await(() -> fixes.size() > seen + 3);
        assertTrue(state.running);
        assertTrue(errors.isEmpty());
    }
}
