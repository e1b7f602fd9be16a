// Stands in for the runnable of CameraX's HandlerScheduledExecutorService (CameraX is not served): the callback it still has to run.
package z;

import java.util.concurrent.atomic.AtomicReference;

public abstract class CallbackRunnable implements Runnable {
  public final AtomicReference<Object> callbackRef = new AtomicReference<>();
}
