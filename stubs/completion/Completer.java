// Stands in for androidx.concurrent's CallbackToFutureAdapter.Completer (not in the build): sets the value or failure of the future it completes.
package completion;

import com.google.common.util.concurrent.SettableFuture;

public class Completer {
    public final SettableFuture<Object> future = SettableFuture.create();

    public boolean set(Object value) {
        return future.set(value);
    }

    public boolean setException(Throwable failure) {
        return future.setException(failure);
    }
}
