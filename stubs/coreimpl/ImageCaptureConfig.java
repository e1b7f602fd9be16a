// Stands in for CameraX's ImageCaptureConfig (CameraX is not served): the option ids of the capture mode and output format.
package coreimpl;

public final class ImageCaptureConfig {
    public static final String OPTION_CAPTURE_MODE = "camerax.core.imageCapture.captureMode";
    public static final String OPTION_OUTPUT_FORMAT = "camerax.core.imageCapture.outputFormat";
}
