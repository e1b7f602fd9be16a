/*
 * Accepts names ending in ".jpg" or ".mp4", case-sensitively, so ".JPG" is rejected.
 */
package app.datalog.ui;

import java.io.File;
import java.io.FilenameFilter;

public final class MediaFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File file, String name) {
        return name.endsWith(".jpg") || name.endsWith(".mp4");
    }
}
