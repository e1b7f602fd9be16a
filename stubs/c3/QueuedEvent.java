// Stands in for Glide's package-private ActiveResources.ResourceWeakReference.
package c3;

import java.lang.ref.WeakReference;

public class QueuedEvent extends WeakReference<Object> {
  public QueuedEvent(Object referent) {
    super(referent);
  }
}
