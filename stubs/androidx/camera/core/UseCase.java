// Stands in for CameraX's UseCase (CameraX is not served): the base of what ProcessCameraProvider binds.
package androidx.camera.core;

public abstract class UseCase {
    /** The camera this use case is bound to, null while unbound. */
    public Object boundCamera;
}
