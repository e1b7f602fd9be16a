// Stands in for an R8-merged library Runnable (kind, target): kind 20 wraps the Runnable run on a CameraX audio thread (app.executor.NamedThreadFactory); kind 22 is CameraX's main-thread release of app.misc.DispatchHolder kind 2, which has no stand-in work here.
package androidx.activity;

public final class d_2 implements Runnable {
    public final int kind;
    public final Object target;

    public d_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        // Any other kind does nothing here.
        if (kind == 20) {
            ((Runnable) target).run();
        }
    }
}
