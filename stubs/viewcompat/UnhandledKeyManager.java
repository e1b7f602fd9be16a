// Stands in for androidx.core's private ViewCompat.UnhandledKeyEventManager state (the views with unhandled-key listeners, the captured key-down views, the last event seen), as app.mapview.KeyDispatchHelper (a copy of that dispatch before API 28) reads it.
package viewcompat;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

public final class UnhandledKeyManager {
    public static final ArrayList<WeakReference<View>> viewsWithListeners = new ArrayList<>();
    public WeakHashMap<View, Boolean> viewsContainingListeners;
    public SparseArray<WeakReference<View>> capturedKeys;
    public WeakReference<KeyEvent> lastDispatchedEvent;
}
