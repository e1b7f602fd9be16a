// Stands in for a kotlinx.coroutines CoroutineExceptionHandler implementation (called by app.tiles.TileSource).
package handlers;

import coroutines.ExceptionHandler;
import tasks.TaskContext;

public abstract class HandlerImpl implements ExceptionHandler {
    public abstract void handleException(TaskContext context, Throwable exception);
}
