// Stands in for Kotlin stdlib's ClassBasedDeclarationContainer (a KClass that holds its Java class).
package app.jvm;

public interface JavaClassHolder {
    Class getJavaClass();
}
