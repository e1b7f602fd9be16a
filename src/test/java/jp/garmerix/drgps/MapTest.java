package jp.garmerix.drgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import app.bt.LogWriter;
import app.mapinternal.GoogleMapDelegate;
import app.waypoint.TrackMapController;
import app.waypoint.TrackMapFragment;
import com.google.android.gms.maps.model.LatLng;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import jp.garmerix.drgps.myzox.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import standin.StandInLink;
import standin.StandInTiles;
import standin.TestProviderShadow;

/** The map on the main screen and its layer list, with the stand-in receiver and tile server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TestProviderShadow.class)
public class MapTest {
    static final double LAT = 35.681236;
    static final double LON = 139.767125;
    /**
     * The same file is deleted before and after every test, so each test starts from the built-in
     * layer list.
     */
    private final File layerList = new File(LogWriter.getLogDirectory(RuntimeEnvironment.getApplication())
            + "osm_layer_source_list.xml");
    private StandInTiles tiles;
    private MainScreen screen;

    /** The phone lets the app read the position, as it asks at start; the tile hosts lead to the stand-in. */
    @Before
    public void serve() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tiles = new StandInTiles();
        StandInLink.routeTiles(tiles.port());
        layerList.delete();
    }

    @After
    public void stop() {
        if (screen != null) {
            screen.stop();
        }
        tiles.close();
        layerList.delete();
    }

    /** Runs the main looper, its clock going on with the waits, until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        assertTrue("timed out", StandInLink.await(20000, () -> {
            // Polls every 100 ms of looper time, so delayed map and location work posted on the
            // main thread gets to run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        }));
    }

    private TrackMapController map() {
        return (TrackMapController) screen.activity.mapController;
    }

    private static boolean at(IGeoPoint point, double lat, double lon) {
        return point != null && at(new LatLng(point.getLatitude(), point.getLongitude()), lat, lon);
    }

    private static boolean at(LatLng point, double lat, double lon) {
        // A tolerance of 1e-5 degrees is about 1.1 m of latitude, enough for rounding but far less
        // than the moves of 0.0005 and 0.001 degrees under test.
        return point != null && Math.abs(point.latitude - lat) < 1e-5 && Math.abs(point.longitude - lon) < 1e-5;
    }

    /** Draws the map until a pixel away from its markers has the colour. */
    private void awaitDrawn(int colour) throws InterruptedException {
        android.view.View view = map().mapView;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        await(() -> {
            view.draw(new Canvas(bitmap));
            // A quarter of the width and height in from the corner, away from the cursor and
            // target markers, so the pixel is a tile's colour.
            return bitmap.getPixel(view.getWidth() / 4, view.getHeight() / 4) == colour;
        });
    }

    @Test
    public void theCursorAndTrackFollowTheReceiversPositions() throws Exception {
        screen = MainScreen.connect(LAT, LON, 40.0);
        await(() -> map().cursorMarker != null && at(map().cursorMarker.getPosition(), LAT, LON));
        screen.receiver.latitude = LAT + 0.001;
        await(() -> at(map().cursorMarker.getPosition(), LAT + 0.001, LON));
        List<GeoPoint> track = map().trackLine.getActualPoints();
        // The track keeps its first point: it starts at the first fix and ends at the moved one.
        assertTrue(at(track.get(0), LAT, LON));
        assertTrue(at(track.get(track.size() - 1), LAT + 0.001, LON));
        assertEquals(String.format("%.7f, %.7f", LAT + 0.001, LON), screen.text(R.id.txtMapLatLon));
        awaitDrawn(StandInTiles.colour(""));
        // back on the screen, the map starts again with one scale bar
        screen.returnToScreen();
        // Restarting the screen must not add a second scale bar on top of the first one.
        assertEquals(1, map().mapView.getOverlays().stream().filter(o -> o instanceof ScaleBarOverlay).count());
    }

    @Test
    public void aTargetPointFoundBySearchIsNavigatedTo() throws Exception {
        File targets = new File(LogWriter.getLogDirectory(RuntimeEnvironment.getApplication()) + "targets_wpt.gpx");
        Files.write(targets.toPath(), ("<gpx><wpt lat=\"" + (LAT + 0.0005) + "\" lon=\"" + LON
                + "\"><ele>2.0</ele><name>P-12</name></wpt></gpx>").getBytes(StandardCharsets.UTF_8));
        try {
            screen = MainScreen.connect(LAT, LON, 40.0);
            await(() -> map().cursorMarker != null && at(map().cursorMarker.getPosition(), LAT, LON));
            // the data screen picks the target file; the search is offered for its points
            shadowOf(screen.activity).clickMenuItem(R.id.menu_target);
            Intent pick = shadowOf(screen.activity).getNextStartedActivity();
            assertEquals(1002, pick.getIntExtra("mode", 0));
            shadowOf(screen.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("filename", targets.getPath()));
            RoboMenu menu = new RoboMenu(screen.activity);
            screen.activity.onCreateOptionsMenu(menu);
            screen.activity.onPrepareOptionsMenu(menu);
            assertTrue(menu.findItem(R.id.menu_search).isVisible());
            shadowOf(screen.activity).clickMenuItem(R.id.menu_search);
            screen.activity.searchView.setQuery("P-12", true);
            IGeoPoint found = ((OverlayItem) map().layerItems.get(0)).getPoint();
            // The search centres the map on the point found, 0.0005 degrees north of the fix.
            assertTrue(at(map().mapView.getMapCenter(), LAT + 0.0005, LON));
            // a long press on the point found makes it the target
            await(() -> at(map().mapView.getMapCenter(), LAT, LON));
            Point press = map().mapView.getProjection().toPixels(found, null);
            long down = SystemClock.uptimeMillis();
            map().mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, press.x, press.y, 0));
            // Holding the press for 1 s of looper time makes it a long press, not a tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            map().mapView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                    press.x, press.y, 0));
            await(() -> map().locationMarker != null && map().locationMarker.targetPixel != null);
            assertTrue(at(map().targetMarker.getPosition(), LAT + 0.0005, LON));
            float[] distance = new float[1];
            Location.distanceBetween(LAT, LON, LAT + 0.0005, LON, distance);
            // offsets[0] is the horizontal distance to the target. For 0.0005 degrees of latitude
            // that is about 55 m.
            assertEquals(distance[0], map().locationMarker.offsets[0], 0.01);
            Location fix = DrGPSLocationService.state.timeSource;
            double antenna = screen.activity.sessionStore.antMeasure + screen.activity.sessionStore.antConst;
            // offsets[2] is the fix's altitude less the target's elevation of 2.0 less the antenna
            // height, which is the sum of the measured and the constant part.
            assertEquals(fix.getAltitude() - 2.0 - antenna, map().locationMarker.offsets[2], 0.001);
        } finally {
            targets.delete();
        }
    }

    @Test
    public void theGooglePanelGetsTheFixAsMarkerAndCamera() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("mapType", 1).commit();
        screen = MainScreen.connect(LAT, LON, 40.0);
        TrackMapFragment google = (TrackMapFragment) screen.activity.mapController;
        // a long press on the map: the maps module calls the listener that the panel registered
        IBinder listener = ReflectionHelpers.getField(((GoogleMapDelegate) google.googleMap.first).asBinder(),
                "longClickListener");
        Parcel press = Parcel.obtain();
        // Binder data layout: the interface token, then 1 to mark a LatLng as present, then the
        // LatLng itself.
        press.writeInterfaceToken("com.google.android.gms.maps.internal.IOnMapLongClickListener");
        press.writeInt(1);
        new LatLng(LAT + 0.01, LON).writeToParcel(press, 0);
        // Rewound so the listener reads from the token onward.
        press.setDataPosition(0);
        // Transaction code 1, one-way with no reply parcel, as a call from the maps module
        // arrives.
        listener.transact(1, press, null, 0);
        assertEquals(String.format("%.7f, %.7f", LAT + 0.01, LON), screen.text(R.id.txtMapLatLon));
        // the marker follows the fix, and so does the camera
        await(() -> at(google.getPosition(), LAT, LON));
        await(() -> at(google.googleMap.getCameraPosition().target, LAT, LON));
    }

    @Test
    public void aLayerAddedInTheLayerListIsDrawnFromTheTileServer() throws Exception {
        screen = MainScreen.start();
        shadowOf(screen.activity).clickMenuItem(R.id.menu_layers);
        Intent open = shadowOf(screen.activity).getNextStartedActivity();
        ActivityController<LayerListActivity> list = Robolectric.buildActivity(LayerListActivity.class, open).setup();
        LayerListActivity layers = list.get();
        shadowOf(layers).clickMenuItem(2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edtName)).setText("Survey plan");
        ((EditText) dialog.findViewById(R.id.edtUrl)).setText(tiles.url("plan"));
        ((EditText) dialog.findViewById(R.id.edtExtension)).setText(".png");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // A new layer is added at the end of the list.
        int added = layers.adapter.getCount() - 1;
        // a tap shows the layer on the map; leaving the screen saves the list
        layers.layerList.performItemClick(null, added, 0);
        layers.onBackPressed();
        // Pausing the list activity writes the list, before the main screen reloads the map on the
        // result.
        list.pause();
        // Cancelled rather than OK: the map must pick up the layer even without an OK result.
        shadowOf(screen.activity).receiveResult(open, Activity.RESULT_CANCELED, null);
        awaitDrawn(StandInTiles.colour("plan"));
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void aBuiltInLayerIsNotDeleted() {
        LayerListActivity layers = Robolectric.buildActivity(LayerListActivity.class,
                new Intent().putExtra("isGoogleMap", false)).setup().get();
        int count = layers.adapter.getCount();
        // Row 1 is one of the built-in layers; menu item 4 asks to delete the selected row.
        layers.layerList.performItemClick(null, 1, 0);
        shadowOf(layers).clickMenuItem(4);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The Japanese locale lists three built-in layers, and none of them is removed by the
        // delete.
        assertEquals(3, count);
        assertEquals(count, layers.adapter.getCount());
    }
}
