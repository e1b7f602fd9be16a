// Stands in for the future class of an AbstractFuture AtomicHelper (androidx concurrent-futures or Guava), a type in app.tiles.TileSource.
package graph;

public class Graph {
}
