// Stands in for an unidentified R8-renamed library holder: DispatchRunnable kind 4 hands an int code to its
// listener, DispatchTask kind 0 reads its component.
package d;

public class ComponentHolder {
  public Object listener;
  public Object component;
}
