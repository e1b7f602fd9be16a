// Stands in for CameraX's SequentialExecutor (CameraX is not served): its queue, worker state and run count.
package z;

import java.util.ArrayDeque;
import java.util.Deque;

public class SerialExecutor {
  public final Deque<Runnable> queue = new ArrayDeque<>();
  public int workerState;
  public long workerRunCount;
}
