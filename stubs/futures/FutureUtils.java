// Stands in for CameraX's Futures (getDone, getUninterruptibly), as app.util2.ExceptionNotifier kinds 2 and 3 read a future; Guava does the work.
package futures;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.Uninterruptibles;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class FutureUtils {
    public static Object getDone(Future future) throws ExecutionException {
        return Futures.getDone(future);
    }

    public static Object getUninterruptibly(Future future) throws ExecutionException {
        return Uninterruptibles.getUninterruptibly(future);
    }
}
