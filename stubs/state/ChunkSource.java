// Stands in for the R8 enum-unboxing helper that SplitIterator calls (Guava AbstractIterator.State, stored as ordinal + 1).
package state;

public final class ChunkSource {
  public static int ordinal(int value) {
    return value - 1;
  }
}
