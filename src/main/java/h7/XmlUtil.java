package h7;

import androidx.exifinterface.media.ExifInterface;

/**
 * Image file helpers of the full image viewer.
 */
public final class XmlUtil {
    private XmlUtil() {
    }

    /** The clockwise rotation (0, 90, 180 or 270) the image's EXIF orientation asks for; 0 when unreadable. */
    public static int readExifOrientation(String path) {
        try {
            return new ExifInterface(path).getRotationDegrees();
        } catch (Exception e) {
            return 0;
        }
    }
}
