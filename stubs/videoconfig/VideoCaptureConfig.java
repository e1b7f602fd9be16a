// Stands in for CameraX's VideoCaptureConfig (CameraX is not served).
package videoconfig;

import coreimpl.OptionsBundle;

public final class VideoCaptureConfig {
    public final OptionsBundle config;

    public VideoCaptureConfig(OptionsBundle config) {
        this.config = config;
    }
}
