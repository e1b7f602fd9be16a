// Stands in for play-services' DeferredLifecycleHelper create operation (state 1): onCreate of the map delegate with the saved state.
package app.objwrap;

import android.os.Bundle;

import app.mapview.MapDelegate;
import app.mapview.MapHelper;

public final class CreateOperation extends LifecycleOperation {
    public final Bundle savedInstanceState;

    public CreateOperation(MapHelper helper, Bundle savedInstanceState) {
        // Kind 2 matters only to the base class; this class overrides its state and run with state
        // 1 and onCreate.
        super(helper, 2);
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public int state() {
        return 1;
    }

    @Override
    public void run(MapDelegate delegate) {
        delegate.onCreate(savedInstanceState);
    }
}
