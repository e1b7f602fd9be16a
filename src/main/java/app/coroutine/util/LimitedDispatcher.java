/*
 * Keeps a volatile count of running workers that the static field updater changes atomically, so
 * each instance needs no separate atomic object.
 */
package app.coroutine.util;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import app.context.ExecutionContext;
import app.coroutine.BaseDispatcher;

public final class LimitedDispatcher extends BaseDispatcher {
    private volatile int runningWorkers = 0;

    @Override
    public final void dispatch(ExecutionContext context, Runnable runnable) {
        throw null;
    }

    public final Runnable nextTask() {
        throw null;
    }

    public static final AtomicIntegerFieldUpdater<LimitedDispatcher> runningWorkersUpdater;

    static {
        // newUpdater looks up the field by name and requires it to be a volatile int, so renaming
        // runningWorkers or dropping volatile fails class initialization.
        runningWorkersUpdater = AtomicIntegerFieldUpdater.newUpdater(LimitedDispatcher.class, "runningWorkers");
    }
}
