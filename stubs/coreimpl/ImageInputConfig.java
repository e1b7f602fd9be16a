// Stands in for CameraX's ImageInputConfig (CameraX is not served): the option id of the input dynamic range.
package coreimpl;

public final class ImageInputConfig {
    public static final String OPTION_INPUT_DYNAMIC_RANGE = "camerax.core.imageInput.inputDynamicRange";
}
