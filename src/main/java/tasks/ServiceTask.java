package tasks;

import android.os.Handler;
import android.os.Looper;

import androidx.activity.ActionRunnable;

/**
 * Main-thread task holder of the service: owner is the service, startId its last start id, and
 * exitOnStop asks for the process to end after a stop. The same holder also serves as a
 * bottom-sheet settle task (ActionRunnable kind 15): settle posts it once, exitOnStop marking it
 * as posted and startId holding the target state.
 */
public final class ServiceTask {
    public final Object owner;
    public int startId;
    public boolean exitOnStop;
    public boolean cancelled;
    public final Handler handler;

    public ServiceTask(Object owner) {
        this.owner = owner;
        // -1 until a start id or target state is stored.
        this.startId = -1;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void settle(int state) {
        // Updated on every call, so a settle already posted runs with the latest target state.
        this.startId = state;
        // Only the first call posts; later calls before it runs just change the target.
        if (!this.exitOnStop) {
            this.exitOnStop = true;
            this.handler.post(new ActionRunnable(15, this));
        }
    }
}
