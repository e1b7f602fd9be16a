// Stands in for Glide's package-private ActiveResources (its reference queue and cleanup), read by ActionRunnable kind 13.
package c3;

import java.lang.ref.ReferenceQueue;

public class EventQueue {
  public final ReferenceQueue<Object> referenceQueue = new ReferenceQueue<>();

  /**
   * Does nothing here; Glide removes the reference's active entry.
   */
  public void cleanup(QueuedEvent event) {}
}
