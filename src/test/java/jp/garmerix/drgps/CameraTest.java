package jp.garmerix.drgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import android.widget.ListAdapter;
import android.widget.ListView;
import androidx.exifinterface.media.ExifInterface;
import androidx.viewpager.widget.ViewPager;
import app.bt.LogWriter;
import app.datalog.ui.ThumbnailFragment;
import app.datalog.ui.ThumbnailViewHolder;
import app.ui2.LabelValue;

import app.util3.SettingsUtil;
import java.io.File;
import jp.garmerix.drgps.myzox.R;
import jp.garmerix.drgps.ui.camera.CameraActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import standin.StandInLink;

/** The camera screen opened from the main menu: photos and a video through the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private MainScreen screen;
    private ActivityController<CameraActivity> camera;

    @After
    public void stop() {
        // Every test opens the camera, so camera is set by the time this runs.
        camera.pause().stop().destroy();
        screen.stop();
    }

    /** Opens the camera from the main menu, with the camera and the microphone allowed. */
    private CameraActivity openCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        shadowOf(screen.activity).clickMenuItem(R.id.menu_camera);
        // The activity is built from the intent the menu started, as the app would open it.
        camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(screen.activity).getNextStartedActivity()).setup();
        // This runs the work the camera posted while starting.
        ShadowLooper.idleMainLooper();
        return camera.get();
    }

    /** The one file in DCIM/GeoWalker whose name starts so; null while there is none. */
    private static File saved(String prefix) {
        File[] files = SettingsUtil.getGeoWalkerDirectory().listFiles((dir, name) -> name.startsWith(prefix));
        // The result is null when nothing matches and also when more than one file does.
        return files.length == 1 ? files[0] : null;
    }

    /** Presses the shutter in photo mode: the photo that it saved, reported to the media scanner. */
    private File shoot(CameraActivity activity) {
        activity.captureButton.performClick();
        ShadowLooper.idleMainLooper();
        File photo = saved("POS_");
        // Names are an 8-digit date and a 6-digit time.
        assertTrue(photo.getName(), photo.getName().matches("POS_\\d{8}_\\d{6}\\.jpg"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));
        return photo;
    }

    @Test
    public void theShutterSavesAPhotoTaggedWithTheLiveFix() throws Exception {
        screen = MainScreen.connect(35.681236, 139.767125, 40.0);
        CameraActivity activity = openCamera();
        // The test waits for the GPS listener so the photo is taken with the live fix.
        assertTrue(StandInLink.await(10000, () -> activity.gpsListener != null));
        ExifInterface exif = new ExifInterface(shoot(activity).getPath());
        assertEquals(35.681236, exif.getLatLong()[0], 1e-7);
        assertEquals(139.767125, exif.getLatLong()[1], 1e-7);
        assertEquals(40.0, exif.getAltitude(0), 0.01);
    }

    @Test
    public void withNoFixYetThePhotoIsSavedWithoutAPosition() throws Exception {
        screen = MainScreen.start();
        ExifInterface exif = new ExifInterface(shoot(openCamera()).getPath());
        assertNull(exif.getLatLong());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aVideoStartedAndStoppedIsSavedAndFinalized() throws Exception {
        StandInLink.mediaStore();
        screen = MainScreen.connect(35.681236, 139.767125, 40.0);
        CameraActivity activity = openCamera();
        activity.findViewById(R.id.videoButton).performClick();
        ShadowLooper.idleMainLooper();
        activity.captureButton.performClick();
        // The button shows ■ while recording and goes back to empty once recording stops.
        assertEquals("■", activity.captureButton.getText().toString());
        // The test waits until the file exists and has bytes before stopping.
        assertTrue(StandInLink.await(10000, () -> saved("VDO_") != null && saved("VDO_").length() > 0));
        activity.captureButton.performClick();
        assertTrue(StandInLink.await(10000, () -> "Video capture succeeded".equals(ShadowToast.getTextOfLatestToast())));
        File video = saved("VDO_");
        assertTrue(video.getName(), video.getName().matches("VDO_\\d{8}_\\d{6}\\.mp4"));
        assertFalse(activity.recordingActive);
        assertEquals("", activity.captureButton.getText().toString());
        // its thumbnail: the camera's frame at a photo's thumbnail size, drawn in the gallery's cell
        File thumbnail = new File(LogWriter.getLogDirectory(activity) + "/files/" + video.getName().replace("mp4", "jpg"));
        try {
            Bitmap written = BitmapFactory.decodeFile(thumbnail.getPath());
            // The thumbnail is 80×60, so its centre pixel (40, 30) is compared with the centre of
            // the drawn cell.
            assertEquals(80, written.getWidth());
            assertEquals(60, written.getHeight());
            ThumbnailViewHolder cell = (ThumbnailViewHolder) gallery().recyclerView.findViewHolderForAdapterPosition(1);
            assertTrue(StandInLink.await(10000, () -> cell.thumbnailImage.getDrawable() instanceof BitmapDrawable));
            Bitmap drawn = ((BitmapDrawable) cell.thumbnailImage.getDrawable()).getBitmap();
            assertEquals(written.getPixel(40, 30), drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
        } finally {
            // The thumbnail is deleted even on failure so later gallery listings do not show it.
            thumbnail.delete();
        }
    }

    /** The main menu's log files on the Media tab, laid out. */
    private ThumbnailFragment gallery() {
        shadowOf(screen.activity).clickMenuItem(R.id.menu_data);
        DataActivity data = Robolectric.buildActivity(DataActivity.class,
                shadowOf(screen.activity).getNextStartedActivity()).setup().get();
        ((ViewPager) data.findViewById(R.id.view_pager)).setCurrentItem(5);
        ShadowLooper.idleMainLooper();
        ThumbnailFragment gallery = (ThumbnailFragment) data.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":5");
        // A fixed measure and layout make the RecyclerView create view holders that can be looked
        // up by position.
        gallery.recyclerView.measure(1080, 1920);
        gallery.recyclerView.layout(0, 0, 1080, 1920);
        return gallery;
    }

    @Test
    public void theGalleryListsThePhotoByItsThumbnailAndTheViewerShowsItsExif() throws Exception {
        // DCIM under the process's log root, where the earlier tests' photos may still be
        StandInLink.storage(RuntimeEnvironment.getApplication());
        // Earlier tests' photos share this directory. They are removed so saved() finds exactly
        // one file.
        for (File old : SettingsUtil.getGeoWalkerDirectory().listFiles()) {
            old.delete();
        }
        screen = MainScreen.connect(35.681236, 139.767125, 40.0);
        CameraActivity activity = openCamera();
        assertTrue(StandInLink.await(10000, () -> activity.gpsListener != null));
        File photo = shoot(activity);
        File thumbnail = new File(LogWriter.getLogDirectory(activity) + "/files/" + photo.getName());
        try {
            assertTrue(thumbnail.length() > 0);
            ThumbnailFragment gallery = gallery();
            // The new photo is at adapter position 1.
            assertEquals(photo, gallery.adapter.files.get(1));
            gallery.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
            FullImageActivity viewer = Robolectric.buildActivity(FullImageActivity.class,
                    shadowOf(gallery.getActivity()).getNextStartedActivity()).setup().get();
            // Menu item 1 opens the EXIF dialog.
            viewer.onOptionsItemSelected(new RoboMenuItem(1));
            ListAdapter exif = ((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getAdapter();
            StringBuilder shown = new StringBuilder();
            for (int i = 0; i < exif.getCount(); i++) {
                shown.append(((LabelValue) exif.getItem(i)).label).append('=').append(((LabelValue) exif.getItem(i)).value).append(';');
            }
            assertTrue(shown.toString(), shown.toString().contains("GPSLatitude=35.681236"));
        } finally {
            photo.delete();
            thumbnail.delete();
        }
    }
}
