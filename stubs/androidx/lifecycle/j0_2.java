// Stands in for androidx.lifecycle.ProcessLifecycleOwner's private state (lifecycle-process 2.3.1): instance, started/resumed counters, pause/stop-sent flags, registry.
package androidx.lifecycle;

public final class j0_2 {
    public static j0_2 p;
    public int h;
    public int i;
    public boolean j;
    public boolean k;
    public LifecycleRegistry m;
}
