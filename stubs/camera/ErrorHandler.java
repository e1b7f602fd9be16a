// Stands in for CameraX's internal recorder error callback that app.misc.DispatchHolder's recorder callback stores.
package camera;

public interface ErrorHandler {
}
