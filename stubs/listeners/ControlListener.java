// Stands in for an R8-renamed CameraX internal listener type used by app.image.options.NoOpBitmapPool.
package listeners;

public interface ControlListener {
}
