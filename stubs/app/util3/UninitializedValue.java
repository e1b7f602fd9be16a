// Stands in for Kotlin stdlib's UNINITIALIZED_VALUE marker of SynchronizedLazyImpl.
package app.util3;

public final class UninitializedValue {
    public static final UninitializedValue INSTANCE = new UninitializedValue();

    private UninitializedValue() {
    }
}
