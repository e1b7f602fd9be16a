// Stands in for CameraX's FutureCallback (CameraX is not served), as app.util2.ExceptionNotifier kind 3 reports to it.
package futures;

public interface ResultCallback {
    void onSuccess(Object value);

    void onFailure(Throwable failure);
}
