// Stands in for Kotlin stdlib's Function0.
package app.functions;

public interface Initializer {
    Object invoke();
}
