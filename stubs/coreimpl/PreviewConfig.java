// Stands in for CameraX's PreviewConfig (CameraX is not served).
package coreimpl;

public final class PreviewConfig {
    public final OptionsBundle config;

    public PreviewConfig(OptionsBundle config) {
        this.config = config;
    }
}
