// Stands in for an R8-renamed CameraX internal config type used by app.image.options.NoOpBitmapPool.
package control;

public interface ControlCache {
}
