// Stands in for an androidx.core callback holder, not identified, whose runnable (DispatchRunnable kind 4) hands an int code to its listener.
package d;

public class ComponentHolder {
  public Object listener;
}
