// Stands in for androidx.core's ViewCompat as R8 left a read of its private view-animator map (androidx.activity.ActionRunnable kind 8).
package y1;

import java.util.WeakHashMap;

public final class MessageHelper {
    public static WeakHashMap viewMap;
}
