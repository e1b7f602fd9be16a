package support;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Range;

import core.DynamicRange;
import coreimpl.CameraInfoWrapper;

/**
 * What the camera screen learns about the device's cameras: the zoom of its "default" zoom button
 * and whether a camera can give an HDR preview.
 */
public final class CameraUtil {
    /**
     * The widest zoom ratio a back camera offers (below 1.0 on a camera with an ultra-wide lens),
     * 1.0 until a camera reports its range.
     */
    public static float defaultZoom = 1.0f;

    /** Called for every camera CameraX lists; a back camera's zoom range can widen defaultZoom. */
    public static void inspectCamera(Context context, String cameraId) {
        // CONTROL_ZOOM_RATIO_RANGE exists only from Android 11 (API 30); older devices keep 1.0.
        if (Build.VERSION.SDK_INT < 30) {
            return;
        }
        try {
            CameraCharacteristics characteristics = ((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).getCameraCharacteristics(cameraId);
            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            Range<Float> zoomRange = characteristics.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE);
            // Front and external cameras never change the default zoom.
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK && zoomRange != null) {
                // Only ever lowers the value, so the widest range seen across calls wins. Example:
                // back cameras with 0.6..10 and 1.0..8 leave 0.6.
                defaultZoom = Math.min(defaultZoom, zoomRange.getLower());
            }
        } catch (CameraAccessException | RuntimeException e) {
            // a camera that cannot be read keeps the zoom found so far
        }
    }

    public static boolean supportsHdr(CameraInfoWrapper cameraInfo) {
        // A camera that lists no dynamic ranges gives false.
        for (DynamicRange dynamicRange : cameraInfo.supportedDynamicRanges) {
            if (dynamicRange.isHdr()) {
                return true;
            }
        }
        return false;
    }
}
