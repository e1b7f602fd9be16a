// Stands in for an unidentified R8-renamed library store that app.mapview.MultiHandler mode 18 creates as its target (nothing reads it).
package store;

public final class DataStore {
}
