// Stands in for concurrent-futures' CallbackToFutureAdapter.Completer (complete, fail = setException), as app.misc.DispatchHolder kinds 1 and 11 settle it.
package concurrent;

public interface CaptureSession {
    boolean complete(Object value);

    boolean fail(Throwable error);
}
