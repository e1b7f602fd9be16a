/*
 * Runnable base holding a Handler for posting results and an optional progress listener.
 */
package app.waypoint2;

import android.os.Handler;

public abstract class Task implements Runnable {
    public final Handler handler = new Handler();
    public ProgressListener listener;
}
