// Stands in for Kotlin stdlib's CoroutineContext, as app.coroutine.util.LimitedDispatcher dispatches in it.
package app.context;

public interface ExecutionContext {
}
