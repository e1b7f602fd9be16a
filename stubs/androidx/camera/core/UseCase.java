// Stands in for CameraX's UseCase (CameraX is not served): the base of what ProcessCameraProvider binds, with the camera it is bound to.
package androidx.camera.core;

public abstract class UseCase {
    /** The camera this use case is bound to, null while unbound. */
    public Object boundCamera;

    /** Called as the use case is bound to camera, or unbound (null). */
    public void setBoundCamera(Object camera) {
        boundCamera = camera;
    }
}
