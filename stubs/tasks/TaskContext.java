// Stands in for kotlin.coroutines.CoroutineContext (get(Key) as app.tiles.TileSource calls it).
package tasks;

import coroutines.HandlerKey;

public interface TaskContext {
    Object get(HandlerKey key);
}
