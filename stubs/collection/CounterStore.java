// Stands in for an unidentified R8-renamed library store that app.misc.DispatchHolder kind 10 creates (nothing reads it).
package collection;

public final class CounterStore {
}
