package jp.garmerix.drgps;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;

import app.waypoint.TrackMapController;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import jp.garmerix.drgps.myzox.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import standin.StandInLink;
import standin.StandInTiles;
import standin.TestProviderShadow;

/**
 * The start command (README): runs MainActivity under Robolectric, the host, with the stand-in
 * receiver paired and streaming and the stand-in tile server behind the map, prints what the main
 * screen shows once the stand-in's fix and satellites are on it and the receiver has walked a few
 * steps on the map, and saves it as target/main-screen.png once the map's tiles have arrived. Not
 * part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp", shadows = TestProviderShadow.class)
public class Start {
    static final double LATITUDE = 35.681236;
    static final double LONGITUDE = 139.767125;
    static final double ALTITUDE = 40.0;

    @Test
    public void start() throws Exception {
        StandInTiles tiles = new StandInTiles();
        StandInLink.routeTiles(tiles.port());
        // the phone lets the app read the position, as it asks at start; the map opens close in
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The zoom is stored before the screen starts, which reads it as it opens the map.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putFloat("zoom", 17f).commit();
        MainScreen screen = MainScreen.connect(LATITUDE, LONGITUDE, ALTITUDE);
        try {
            MainActivity activity = screen.activity;
            // The run goes on without a receiver and reports what it reached.
            System.out.println("== stand-in receiver: " + (screen.receiver != null ? "connected" : "not reached")
                    + String.format(" (%.6f, %.6f, %.1f m, %d satellites)", LATITUDE, LONGITUDE, ALTITUDE,
                    screen.receiver != null ? screen.receiver.satellites : 0));
            // a few epochs in: position, time, satellites and the update rate are all shown
            boolean live = StandInLink.await(15000, () -> !screen.text(R.id.txtLatitude).equals("--")
                    && !screen.text(R.id.txtTime).equals("--") && !screen.text(R.id.txtHz).startsWith("0.0")
                    && activity.satelliteController.adapter.getCount() > 0);
            System.out.println("== " + activity.getTitle() + (live ? "" : " (no live values within 15 s)"));
            // the receiver walks north: the map's cursor and track follow it (the looper's clock runs with the waits)
            TrackMapController map = (TrackMapController) activity.mapController;
            // The walk is skipped when no receiver was reached.
            for (int step = 1; step <= 6 && screen.receiver != null; step++) {
                // Each step is 0.0001 degrees north, about 11 m, so six steps cover about 67 m.
                double latitude = LATITUDE + step * 0.0001;
                screen.receiver.latitude = latitude;
                StandInLink.await(5000, () -> {
                    // Each poll moves the looper's clock 100 ms, so the posted map updates run.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    // The cursor must sit within 1e-6 degrees of the step's latitude before the
                    // next step.
                    return map.cursorMarker != null && Math.abs(map.cursorMarker.getPosition().getLatitude() - latitude) < 1e-6;
                });
            }
            View mapView = map.getView();
            Bitmap tile = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
            boolean tilesIn = StandInLink.await(10000, () -> {
                mapView.draw(new android.graphics.Canvas(tile));
                return tile.getPixel(2, mapView.getHeight() - 2) == StandInTiles.colour("");
            });
            System.out.println("== map: " + map.trackPoints.size() + " track points, " + tiles.requests.size()
                    + " tiles from the stand-in" + (tilesIn ? "" : " (not drawn within 10 s)"));
            View root = activity.getWindow().getDecorView();
            StringBuilder out = new StringBuilder();
            MainScreen.print(root, out);
            System.out.print(out);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            File png = new File("target/main-screen.png");
            // The file is closed even if the compress call throws.
            try (FileOutputStream file = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
            }
            System.out.println("== saved " + png.getAbsolutePath());
        } finally {
            // The screen and the tile server are stopped even when a wait or the save throws.
            screen.stop();
            tiles.close();
        }
    }
}
