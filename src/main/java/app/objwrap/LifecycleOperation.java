// Stands in for play-services' DeferredLifecycleHelper operations, run at once on the map delegate or kept until it exists: kind 0 onStart (state 4), 1 onResume (state 5).
package app.objwrap;

import app.mapview.MapDelegate;
import app.mapview.MapHelper;

public class LifecycleOperation {
    public final MapHelper helper;
    public final int kind;

    public LifecycleOperation(MapHelper helper, int kind) {
        this.helper = helper;
        this.kind = kind;
    }

    /** The lifecycle state the map reaches with this operation. */
    public int state() {
        // Any kind other than 1 counts as start (4). trimStates compares these numbers, so
        // trimming at 5 drops resume but keeps start.
        return kind == 1 ? 5 : 4;
    }

    public void run(MapDelegate delegate) {
        if (kind == 1) {
            delegate.onResume();
        } else {
            delegate.onStart();
        }
    }
}
