// Stands in for an R8-renamed CameraX internal callback type used by app.image.options.NoOpBitmapPool.
package control;

public interface ControlCallback {
}
