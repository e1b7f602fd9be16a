// Stands in for CameraX's HandlerScheduledExecutorService scheduled future (CameraX is not served): its runnable and handler.
package d;

public class CallbackHolder {
  public Object runnable;
  public Object handler;
}
