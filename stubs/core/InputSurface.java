// Stands in for CameraX's CameraInternal as app.misc.DispatchHolder kind 2 passes it on.
package core;

public interface InputSurface {
}
