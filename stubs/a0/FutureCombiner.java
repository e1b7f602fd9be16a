// Stands in for CameraX's package-private ListFuture (CameraX is not served): the state its per-input and cleanup runnables use.
package a0;

import com.google.common.util.concurrent.SettableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public class FutureCombiner {
  public List futures;
  public ArrayList values;
  public boolean allMustSucceed;
  public AtomicInteger remaining;
  public Future result;
  public SettableFuture completer;

  /**
   * Cancels nothing here; CameraX's ListFuture cancels its inputs.
   */
  public boolean cancel(boolean mayInterruptIfRunning) {
    return false;
  }
}
