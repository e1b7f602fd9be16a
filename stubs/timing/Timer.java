// Stands in for an unidentified library type, the return type of app.tiles.TileSource.getTimer(TimeUnit).
package timing;

public class Timer {
}
