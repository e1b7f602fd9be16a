/*
 * Runs each submitted task at once on the calling thread, so the task has finished by the time
 * execute returns.
 */
package app.executor;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {

    public final int mode;


    public DirectExecutor(int mode) {
        this.mode = mode;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable command) {
        int mode = this.mode;
        command.run();
    }
}
