// Stands in for a static field of androidx.core.app (R8-renamed, no public equivalent) that DispatchTask reads.
package o1;

public final class ActivityHelper {
    public static int flags;
}
