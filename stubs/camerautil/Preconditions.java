// Stands in for CameraX's Threads helper (checkMainThread, runOnMainThread), as app.misc.DispatchHolder kind 2 uses it.
package camerautil;

import android.os.Handler;
import android.os.Looper;

public final class Preconditions {
    public static void checkMainThread() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("Not in application's main thread");
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
