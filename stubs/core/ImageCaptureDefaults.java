// Stands in for CameraX's ImageCapture.Defaults (CameraX is not served): the default ImageCapture config.
package core;

import coreimpl.ImageCaptureConfig;
import coreimpl.OptionsBundle;

public final class ImageCaptureDefaults {
    public final OptionsBundle config = new OptionsBundle();

    public ImageCaptureDefaults() {
        config.insertOption(ImageCaptureConfig.OPTION_CAPTURE_MODE, 1);
    }
}
