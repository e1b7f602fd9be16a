// Stands in for CameraX's ImageOutputConfig (CameraX is not served): validateConfig rejects a config with a resolution selector and a target aspect ratio both set.
package coreimpl;

public final class ImageOutputConfig {
    public static final String OPTION_TARGET_ASPECT_RATIO = "camerax.core.imageOutput.targetAspectRatio";

    public static void validateConfig(PreviewConfig config) {
        if (config.config.retrieveOption(OPTION_TARGET_ASPECT_RATIO) != null && config.config.retrieveOption(OutputSizeConfig.OPTION_RESOLUTION_SELECTOR) != null) {
            throw new IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.");
        }
    }
}
