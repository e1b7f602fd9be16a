// Stands in for Kotlin stdlib's CoroutineContext.Element.
package app.context;

public interface ContextElement {
    ContextKey getKey();
}
