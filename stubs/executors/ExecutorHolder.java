// Stands in for CameraX's CameraXExecutors (directExecutor), as app.misc.DispatchHolder kind 2 uses it.
package executors;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executor;

public final class ExecutorHolder {
    public static Executor directExecutor() {
        return MoreExecutors.directExecutor();
    }
}
