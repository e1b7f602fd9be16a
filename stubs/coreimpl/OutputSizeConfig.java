// Stands in for CameraX's ImageOutputConfig resolution options (CameraX is not served): the option id of the resolution selector.
package coreimpl;

public final class OutputSizeConfig {
    public static final String OPTION_RESOLUTION_SELECTOR = "camerax.core.imageOutput.resolutionSelector";
}
