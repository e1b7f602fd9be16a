// Stands in for Kotlin stdlib's EmptyCoroutineContext, as app.util2.ExceptionNotifier kind 28 reports a failed task in it.
package coroutinecontext;

import app.context.ExecutionContext;

public final class EmptyContext implements ExecutionContext {
    public static final EmptyContext INSTANCE = new EmptyContext();
}
