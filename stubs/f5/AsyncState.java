// Stands in for the internal cancel-listener holder of play-services-tasks (its lock and the listener it calls).
package f5;

public class AsyncState {
  public final Object lock = new Object();
  public Object pending;
}
