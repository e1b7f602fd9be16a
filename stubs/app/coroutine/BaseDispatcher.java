// Stands in for kotlinx.coroutines' CoroutineDispatcher, which app.coroutine.util.LimitedDispatcher extends.
package app.coroutine;

import app.context.ExecutionContext;

public abstract class BaseDispatcher {
    public abstract void dispatch(ExecutionContext context, Runnable runnable);
}
