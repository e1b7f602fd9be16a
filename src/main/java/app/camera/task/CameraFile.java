package app.camera.task;

import java.io.File;

import jp.garmerix.drgps.ui.camera.CameraActivity;

/**
 * Pairs a camera activity with a file it works on.
 */
public final class CameraFile {
    public final CameraActivity activity;
    public final File file;

    public CameraFile(CameraActivity activity, File file) {
        this.activity = activity;
        this.file = file;
    }
}
