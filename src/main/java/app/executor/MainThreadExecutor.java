/*
 * Lazily created process-wide singleton that posts Runnables to the main Looper through a Handler.
 * MainHandlerHolder builds that Handler on the first post and reuses it afterwards.
 */
package app.executor;

import android.os.Looper;

public final class MainThreadExecutor extends com.bumptech.glide.d_2 {

    public static volatile MainThreadExecutor instance;
    public final MainHandlerHolder mainHandlerHolder = new MainHandlerHolder();


    /**
     * Double-checked locking. The volatile field lets the fast path skip the lock once it is set,
     * and the second null check inside the lock keeps two racing threads from building separate
     * instances.
     */
    public static MainThreadExecutor getInstance() {
        MainThreadExecutor mainThreadExecutor = instance;
        if (mainThreadExecutor != null) {
            return mainThreadExecutor;
        }
        synchronized (MainThreadExecutor.class) {
            if (instance == null) {
                instance = new MainThreadExecutor();
            }
        }
        return instance;
    }

    public final void postToMain(Runnable runnable) {
        MainHandlerHolder mainHandlerHolder = this.mainHandlerHolder;
        // The Handler is created at most once, under the holder's lock. Later calls skip straight
        // to post.
        if (mainHandlerHolder.mainHandler == null) {
            synchronized (mainHandlerHolder.lock) {
                if (mainHandlerHolder.mainHandler == null) {
                    mainHandlerHolder.mainHandler = MainHandlerHolder.createMainHandler(Looper.getMainLooper());
                }
            }
        }
        // The runnable runs later on the main thread, not before this method returns.
        mainHandlerHolder.mainHandler.post(runnable);
    }
}
