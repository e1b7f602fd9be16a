// Stands in for Kotlin stdlib's KClass.
package app.reflection;

public interface ClassReference {
}
