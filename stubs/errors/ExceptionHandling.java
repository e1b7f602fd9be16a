// Stands in for kotlinx.coroutines' handleCoroutineException: with no handler in the context, the thread's uncaught-exception handler gets the failure (app.util2.ExceptionNotifier kind 28).
package errors;

import app.context.ExecutionContext;

public final class ExceptionHandling {
    public static void handle(ExecutionContext context, Throwable failure) {
        // Context unused; kotlinx first asks the context's CoroutineExceptionHandler.
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, failure);
    }
}
