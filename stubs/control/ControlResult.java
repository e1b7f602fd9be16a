// Stands in for an R8-renamed CameraX internal result type that app.image.options.NoOpBitmapPool creates.
package control;

public class ControlResult {
}
