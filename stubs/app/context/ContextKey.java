// Stands in for Kotlin stdlib's CoroutineContext.Key.
package app.context;

public interface ContextKey {
}
