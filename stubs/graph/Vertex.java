// Stands in for AbstractFuture.Listener of an AtomicHelper (androidx concurrent-futures or Guava), a type in app.tiles.TileSource.
package graph;

public final class Vertex {
}
