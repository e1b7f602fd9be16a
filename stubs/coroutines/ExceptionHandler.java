// Stands in for kotlinx.coroutines.CoroutineExceptionHandler (as app.tiles.TileSource casts to it).
package coroutines;

public interface ExceptionHandler {
}
