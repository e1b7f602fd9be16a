package jp.garmerix.drgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.ActionMode;
import android.widget.EditText;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import app.bt.LogWriter;
import app.waypoint2.GeoidGrid;
import app.waypoint2.MeshStore;
import java.io.File;
import java.util.function.BooleanSupplier;
import jp.garmerix.drgps.myzox.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import standin.StandInDownloads;
import standin.StandInLink;

/**
 * The Japanese geoid and the semi-dynamic correction from the download stand-in, and the main screen's coordinate
 * units, with the stand-in receiver at Tokyo Station.
 */
@RunWith(RobolectricTestRunner.class)
public class CoordinatesTest {
    /**
     * The receiver fix for every test; the expected heights, corrections and projected values
     * below are all computed from this point.
     */
    static final double LAT = 35.681236;
    static final double LON = 139.767125;
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private StandInDownloads server;
    private MainScreen screen;

    /** The log directory, the grid version and the mesh store are the process's: each test begins without them. */
    @Before
    public void serve() throws Exception {
        GeoidGrid.geoidVersion = 240;
        geoidFile().delete();
        new File(LogWriter.getLogDirectory(RuntimeEnvironment.getApplication()) + "SmdParaDesc.xml").delete();
        // Drops any parameter packages a previous test installed, so a correction only applies
        // where a test installs one.
        MeshStore.instance = null;
        server = new StandInDownloads(LAT, LON);
        // Sends the app's download requests to this test's server; the URLs in messages keep their
        // public host.
        StandInLink.route(server.port());
    }

    @After
    public void stop() {
        // Null when a test failed before opening the main screen.
        if (screen != null) {
            screen.stop();
        }
        server.close();
        MeshStore.instance = null;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Twenty seconds, because downloads and installs run off the main thread and the geoid
        // grid is about 13 MB.
        assertTrue("timed out", StandInLink.await(20000, condition));
    }

    private static boolean toast(String text) {
        // Only the latest toast counts, so an earlier toast with the same text cannot satisfy a
        // later wait.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** The number a view shows; NaN while it shows another unit. */
    private double number(int id) {
        try {
            return Double.parseDouble(screen.text(id));
        } catch (NumberFormatException e) {
            // NaN never equals a number, so a wait on this keeps polling until the unit has
            // switched.
            return Double.NaN;
        }
    }

    private static File geoidFile() {
        return new File(GeoidGrid.getFilePath(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void theSettingsPageDownloadsTheGeoidAndTheMainScreenShowsTheOrthometricHeight() throws Exception {
        PrefActivity settings = Robolectric.buildActivity(PrefActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        PrefActivity.SettingsFragment root = (PrefActivity.SettingsFragment)
                settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        root.findPreference("PREF_LATLON_UNIT_P").performClick();
        // Opening the sub-page replaces the fragment, so the next lookup must find the settings
        // fragment again.
        ShadowLooper.idleMainLooper();
        ((androidx.preference.PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.settings)).findPreference("PREF_USE_JPN_GEOID").performClick();
        // The download starts on leaving the settings, not on the click itself.
        settings.onBackPressed();
        await(() -> toast("Loading data(s) success"));
        assertEquals(13454804, geoidFile().length());

        screen = MainScreen.connect(LAT, LON, 40.0);
        // The orthometric height is the ellipsoidal 40 m minus the geoid height at the point,
        // shown to three decimals.
        String height = String.format("%.3f", 40.0 - StandInDownloads.geoidHeight(LAT, LON));
        await(() -> screen.text(R.id.txtAltitude).equals(height));
        assertTrue(screen.text(R.id.txtAltitudeLabel), screen.text(R.id.txtAltitudeLabel).endsWith("(JPGEO2024)"));
    }

    @Test
    public void theMainScreensDownloadShowsTheRefusalAndItsMenuEntryFetchesTheGeoidAgain() throws Exception {
        prefs.edit().putBoolean("PREF_USE_JPN_GEOID", true).commit();
        server.missing.add("/gps/geoid/jgeoid2024.1.bin");
        screen = MainScreen.start();
        await(() -> toast("Loading data error !!!\nHTTP 404 https://downloads.example/gps/geoid/jgeoid2024.1.bin"));
        // A refused download leaves no partial grid file behind.
        assertFalse(geoidFile().exists());

        server.missing.clear();
        shadowOf(screen.activity).clickMenuItem(R.id.menu_geoid_download);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> toast("Loading data(s) success"));
        assertEquals(13454804, geoidFile().length());
    }

    @Test
    public void aParameterPackageInstalledFromTheSettingsWhileConnectedCorrectsTheLiveFix() throws Exception {
        screen = MainScreen.connect(LAT, LON, 40.0);
        // Before any package is installed, the screen shows the fix uncorrected.
        await(() -> screen.text(R.id.txtLatitude).equals(String.format("%.9f", LAT)));
        PrefActivity settings = screen.openSettings();
        androidx.preference.PreferenceFragmentCompat units = MainScreen.page(settings, "PREF_LATLON_UNIT_P");
        units.findPreference("PREF_SEMIDYNA_TO_JGD2011").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        units.findPreference("PREF_SEMIDYNA_MANAGE").performClick();
        SemiDynaParaListActivity list = Robolectric.buildActivity(SemiDynaParaListActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // the current fiscal year's package, added after the built-in ones
        shadowOf(list).clickMenuItem(1);
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.edtZipName)).setText("000270000");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ListView view = list.findViewById(R.id.params);
        // The package added last is the last row.
        view.setItemChecked(list.paramList.size() - 1, true);
        ActionMode mode = ReflectionHelpers.getField(view, "mChoiceActionMode");
        list.onActionItemClicked(mode, mode.getMenu().findItem(10));
        await(() -> toast("Installing data(s) success"));
        assertEquals("/common/000270000.zip", server.requests.get(0));
        list.finish();

        screen.closeSettings(settings);
        // DB and DL are in arc-seconds; dividing by 3600 gives the degrees subtracted from the
        // fix.
        String latitude = String.format("%.9f", LAT - StandInDownloads.DB / 3600);
        await(() -> screen.text(R.id.txtLatitude).equals(latitude));
        assertEquals(String.format("%.9f", LON - StandInDownloads.DL / 3600), screen.text(R.id.txtLongitude));
        assertTrue(screen.text(R.id.txtNaviTitle), screen.text(R.id.txtNaviTitle).endsWith("(JGD2024_R)"));
    }

    @Test
    public void theMainScreenShowsUtmWithItsZoneDmsAndAPlaneZone() throws Exception {
        prefs.edit().putString("PREF_LATLON_UNIT", "2").commit();
        screen = MainScreen.connect(LAT, LON, 40.0);
        // Tokyo Station on the GRS80 transverse Mercator of zone 54 and of plane zone IX (origin 36 N, 139 50 E)
        await(() -> screen.text(R.id.txtLatitudeLabel).equals("UTM54S X"));
        // The tolerance is 2 mm.
        assertEquals(388435.687, number(R.id.txtLatitude), 0.002);
        assertEquals(3949293.978, number(R.id.txtLongitude), 0.002);
        assertEquals("UTM54S Y", screen.text(R.id.txtLongitudeLabel));

        prefs.edit().putString("PREF_LATLON_UNIT", "1").commit();
        screen.returnToScreen();
        // 0.681236° × 60 = 40.87416′, and 0.87416′ × 60 = 52.4496″.
        await(() -> screen.text(R.id.txtLatitude).equals("35°40’52.4496”"));
        assertEquals("139°46’01.6500”", screen.text(R.id.txtLongitude));
        assertEquals("DMS X", screen.text(R.id.txtLatitudeLabel));

        prefs.edit().putString("PREF_LATLON_UNIT", "3").putString("PREF_JUNIT_NUM", "9").commit();
        screen.returnToScreen();
        await(() -> screen.text(R.id.txtLatitudeLabel).equals("JPN9 X"));
        // The label can change before the value, so this waits on the number itself. X is negative
        // because the point lies about 0.319° south of the 36° N origin.
        await(() -> Math.abs(number(R.id.txtLatitude) + 35363.2377) < 0.001);
        // Y is negative because 139.767125° E lies west of the origin at 139°50′.
        assertEquals(-5992.9196, number(R.id.txtLongitude), 0.001);
    }
}
