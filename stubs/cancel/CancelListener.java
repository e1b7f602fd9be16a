// Stands in for the R8-merged library cancel listener that app.misc.DispatchHolder implements: CameraX's capture cancel and androidx.core's CancellationSignal.OnCancelListener of fragment animations.
package cancel;

public interface CancelListener {
    void cancelCapture();

    void removeViewAnimated();
}
