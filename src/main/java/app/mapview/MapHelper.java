// Stands in for Google Maps' MapView lifecycle helper (a play-services DeferredLifecycleHelper): lifecycle steps run on the map delegate once the maps module made it, or wait for it; map-ready callbacks wait the same way.
package app.mapview;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.objwrap.LifecycleOperation;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import dynamic.ObjectHolder;
import maps.MapsCreator;

import java.util.ArrayList;
import java.util.LinkedList;

public final class MapHelper {
    public final FrameLayout frame;
    public final Context context;
    public MapDelegate delegate;
    public Bundle pendingState;
    public final LinkedList<LifecycleOperation> pendingOperations = new LinkedList<>();
    public final ArrayList<MapReadyCallback> pendingCallbacks = new ArrayList<>();

    public MapHelper(FrameLayout frame, Context context) {
        this.frame = frame;
        this.context = context;
    }

    /**
     * Runs the step at once when the delegate exists. Otherwise it queues the step, merges the
     * saved state into pendingState and tries to make the delegate; on success the delegate runs
     * the queue.
     */
    public final void runOperation(Bundle savedInstanceState, LifecycleOperation operation) {
        if (delegate != null) {
            operation.run(delegate);
            return;
        }
        pendingOperations.add(operation);
        if (savedInstanceState != null) {
            if (pendingState == null) {
                // Cloned so that later changes by the caller do not reach the kept state.
                pendingState = (Bundle) savedInstanceState.clone();
            } else {
                pendingState.putAll(savedInstanceState);
            }
        }
        createDelegate();
    }

    /** Drops the waiting steps at or past the state, as a pause, stop or destroy before the map exists does. */
    public final void trimStates(int state) {
        // Removes only from the tail, so steps below the state stay queued in their order.
        while (!pendingOperations.isEmpty() && pendingOperations.getLast().state() >= state) {
            pendingOperations.removeLast();
        }
    }

    private void createDelegate() {
        if (delegate != null) {
            return;
        }
        try {
            app.mapview.KeyDispatchHelper.initRenderer(context);
            MapsCreator creator = com.bumptech.glide.e_2.w(context);
            IBinder view = creator.newMapViewDelegate(new ObjectHolder(context));
            // With no view the delegate stays unset and the queue is kept; the next runOperation
            // tries again.
            if (view == null) {
                return;
            }
            delegate = new MapDelegate(frame, view);
        } catch (GooglePlayServicesNotAvailableException | RemoteException e) {
            // Without Play services, or on a remote failure, the queue and state are kept for a
            // later attempt.
            return;
        }
        // Queued steps run in the order they came, e.g. create, then start, then resume.
        for (LifecycleOperation operation : pendingOperations) {
            operation.run(delegate);
        }
        pendingOperations.clear();
        pendingState = null;
        // Callbacks that came before the delegate existed are handed over now.
        for (MapReadyCallback callback : pendingCallbacks) {
            delegate.getMapAsync(callback);
        }
        pendingCallbacks.clear();
    }

    /** Tells in the frame that the map can't be shown. */
    public static void showUnavailableMessage(FrameLayout frame) {
        TextView message = new TextView(frame.getContext());
        message.setText("Google Play services are not available.");
        frame.removeAllViews();
        frame.addView(message);
    }
}
