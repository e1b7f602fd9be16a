// Stands in for osmdroid's MapTilePreCache with its private state readable (the tile-area lock, the key iterator, the memory cache and the providers), as app.camera.task.TaskRunnable kind 9 runs its pre-cache loop.
package app.loader;

public class TileLoader {
    public final Object lock;
    public Object keyIterator;
    public final Object cache;
    public final Object providers;

    public TileLoader(Object lock, Object cache, Object providers) {
        this.lock = lock;
        this.cache = cache;
        this.providers = providers;
    }
}
