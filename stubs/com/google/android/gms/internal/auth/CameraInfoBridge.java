// Stands in for CameraX's Camera2CameraInfo and QualitySelector (CameraX is not served), which R8 merged into one class that the renamer placed in this package: fromCameraInfo is Camera2CameraInfo.from, fromQuality is QualitySelector.from.
package com.google.android.gms.internal.auth;

import core.CameraInfo;
import video.VideoQuality;

public final class CameraInfoBridge {
    /** Camera2CameraInfo: the CameraX info it was made from. */
    public final Object sourceInfo;
    /** Camera2CameraInfo: the camera2 implementation behind it. */
    public final Object cameraInfoImpl;
    /** QualitySelector: the wanted quality. */
    public final VideoQuality quality;

    public CameraInfoBridge(Object sourceInfo, Object cameraInfoImpl, VideoQuality quality) {
        this.sourceInfo = sourceInfo;
        this.cameraInfoImpl = cameraInfoImpl;
        this.quality = quality;
    }

    public static CameraInfoBridge fromCameraInfo(CameraInfo cameraInfo) {
        return new CameraInfoBridge(cameraInfo, cameraInfo, null);
    }

    public static CameraInfoBridge fromQuality(VideoQuality quality) {
        return new CameraInfoBridge(null, null, quality);
    }
}
