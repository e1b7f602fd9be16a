package app.camera.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.widget.Toast;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.bt.LogWriter;

import app.gnss.GpsFix;
import core.ImageCaptureUseCase;
import core.OutputFileOptions;

import jp.garmerix.drgps.ui.camera.CameraActivity;

/**
 * Pairs a camera activity with a file it works on.
 */
public final class CameraFile implements ImageCaptureUseCase.OnImageSavedCallback {
    public final CameraActivity activity;
    public final File file;

    public CameraFile(CameraActivity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    /**
     * Geotags the saved photo with the last fix the camera screen showed, writes the gallery's
     * thumbnail of it, then adds it to the media store so that galleries list it.
     */
    @Override
    public final void onImageSaved(OutputFileOptions outputFileOptions) {
        GpsFix fix = activity.gpsListener;
        if (fix != null) {
            try {
                ExifInterface exif = new ExifInterface(file.getPath());
                exif.setLatLong(fix.latitude, fix.longitude);
                exif.setAltitude(fix.altitude);
                exif.saveAttributes();
            } catch (IOException | IllegalArgumentException e) {
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        // the gallery's thumbnail: the photo scaled down
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 8;
        saveThumbnail(activity, BitmapFactory.decodeFile(file.getPath(), options), file.getName());
        MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);
    }

    /** Writes the gallery's thumbnail of a photo or video under its name (as a jpg) in the log folder's files. */
    public static void saveThumbnail(CameraActivity activity, Bitmap thumbnail, String name) {
        File thumbnailFile = new File(LogWriter.getLogDirectory(activity) + "/files/" + name);
        thumbnailFile.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(thumbnailFile)) {
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onError(Exception exception) {
        Toast.makeText(activity, exception.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
