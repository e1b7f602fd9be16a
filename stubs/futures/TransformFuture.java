// Stands in for CameraX's ChainingListenableFuture (CameraX is not served): the input it waits on and its cancel, as app.util2.ExceptionNotifier kind 2 uses them.
package futures;

import com.google.common.util.concurrent.ListenableFuture;

public class TransformFuture extends CompleterFuture {
    public volatile ListenableFuture inputFuture;

    public boolean cancel(boolean mayInterruptIfRunning) {
        ListenableFuture input = inputFuture;
        if (input != null) {
            input.cancel(mayInterruptIfRunning);
        }
        return completer != null && completer.future.cancel(mayInterruptIfRunning);
    }
}
