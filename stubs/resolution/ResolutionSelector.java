// Stands in for CameraX's ResolutionSelector (CameraX is not served): aspect ratio strategy, resolution strategy and allowed resolution mode (1: prefer higher resolution over capture rate).
package resolution;

public final class ResolutionSelector {
    public final AspectRatioStrategy aspectRatioStrategy;
    public final Object resolutionStrategy;
    public final int allowedResolutionMode;

    public ResolutionSelector(AspectRatioStrategy aspectRatioStrategy, Object resolutionStrategy, int allowedResolutionMode) {
        this.aspectRatioStrategy = aspectRatioStrategy;
        this.resolutionStrategy = resolutionStrategy;
        this.allowedResolutionMode = allowedResolutionMode;
    }
}
