/*
 * Builds a Handler for a given Looper whose messages are asynchronous where the platform allows
 * it. Also holds a main-thread Handler that is set lazily, with a lock object that callers use for
 * double-checked initialisation. Asynchronous messages are not held back by synchronization
 * barriers in the Looper's queue.
 */
package app.executor;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Executors;

public final class MainHandlerHolder extends com.bumptech.glide.d_2 {

    public final Object lock = new Object();
    /**
     * volatile, so a Handler written inside the lock is seen fully built by threads that read this
     * field without taking the lock.
     */
    public volatile Handler mainHandler;


    public MainHandlerHolder() {
        Executors.newFixedThreadPool(4, new NamedThreadFactory());
    }

    public static Handler createMainHandler(Looper looper) {
        // API level 28 and above delegate to AsyncHandlers.createAsync, so no reflection is needed
        // there.
        if (Build.VERSION.SDK_INT >= 28) {
            return AsyncHandlers.createAsync(looper);
        }
        // older releases: use the hidden (Looper, Callback, boolean async) constructor
        try {
            return (Handler) Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, Boolean.TYPE).newInstance(looper, null, true);
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException unused) {
            // If the hidden constructor is absent, not accessible, or throws, the code falls back
            // to an ordinary synchronous Handler on the same Looper.
            return new Handler(looper);
        } catch (InvocationTargetException e) {
            return new Handler(looper);
        }
    }
}
