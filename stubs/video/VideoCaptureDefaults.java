// Stands in for CameraX's VideoCapture.Defaults (CameraX is not served): the default VideoCapture config.
package video;

import coreimpl.OptionsBundle;

public final class VideoCaptureDefaults {
    /**
     * The bundle starts empty in this stub, unlike CameraX, whose default config sets options.
     */
    public final OptionsBundle config = new OptionsBundle();
}
