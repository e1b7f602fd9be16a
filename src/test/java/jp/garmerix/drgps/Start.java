package jp.garmerix.drgps;

import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import jp.garmerix.drgps.myzox.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import standin.StandInLink;

/**
 * The start command (README): runs MainActivity under Robolectric, the host, with the stand-in
 * receiver paired and streaming, prints what the main screen shows once the stand-in's fix and
 * satellites are on it, and saves it as target/main-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class Start {
    static final double LATITUDE = 35.681236;
    static final double LONGITUDE = 139.767125;
    static final double ALTITUDE = 40.0;

    @Test
    public void start() throws Exception {
        MainScreen screen = MainScreen.connect(LATITUDE, LONGITUDE, ALTITUDE);
        try {
            MainActivity activity = screen.activity;
            System.out.println("== stand-in receiver: " + (screen.receiver != null ? "connected" : "not reached")
                    + String.format(" (%.6f, %.6f, %.1f m, %d satellites)", LATITUDE, LONGITUDE, ALTITUDE,
                    screen.receiver != null ? screen.receiver.satellites : 0));
            // a few epochs in: position, time, satellites and the update rate are all shown
            boolean live = StandInLink.await(15000, () -> !screen.text(R.id.txtLatitude).equals("--")
                    && !screen.text(R.id.txtTime).equals("--") && !screen.text(R.id.txtHz).startsWith("0.0")
                    && activity.satelliteController.adapter.getCount() > 0);
            System.out.println("== " + activity.getTitle() + (live ? "" : " (no live values within 15 s)"));
            View root = activity.getWindow().getDecorView();
            StringBuilder out = new StringBuilder();
            MainScreen.print(root, out);
            System.out.print(out);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            File png = new File("target/main-screen.png");
            try (FileOutputStream file = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
            }
            System.out.println("== saved " + png.getAbsolutePath());
        } finally {
            screen.stop();
        }
    }
}
