// Stands in for CameraX's internal camera info wrapper (CameraX is not served) that ProcessCameraProvider.getCameraInfo returns: the camera2 info, its still-image output formats and dynamic ranges.
package coreimpl;

import java.util.Set;

import camera2.CameraCharacteristicsHolder;
import core.CameraInfo;
import core.DynamicRange;

public final class CameraInfoWrapper implements CameraInfo {
    public final CameraCharacteristicsHolder cameraInfo;
    public final Set<Integer> supportedOutputFormats;
    public final Set<DynamicRange> supportedDynamicRanges;

    public CameraInfoWrapper(CameraCharacteristicsHolder cameraInfo, Set<Integer> supportedOutputFormats, Set<DynamicRange> supportedDynamicRanges) {
        this.cameraInfo = cameraInfo;
        this.supportedOutputFormats = supportedOutputFormats;
        this.supportedDynamicRanges = supportedDynamicRanges;
    }

    /** ImageFormat codes ImageCapture can write (4101 is JPEG_R, Ultra HDR). */
    public Set<Integer> getSupportedOutputFormats() {
        return supportedOutputFormats;
    }
}
