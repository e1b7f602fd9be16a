// Stands in for kotlinx.coroutines.CoroutineExceptionHandler.Key (as app.tiles.TileSource looks it up).
package coroutines;

public final class HandlerKey {
    public static final HandlerKey INSTANCE = new HandlerKey();
}
