// Stands in for CameraX's CameraInfo (CameraX is not served), under the name CameraInitTask uses for it.
package core;

public interface CameraInfo {
}
