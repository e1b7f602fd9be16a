// Stands in for the listener of d.ComponentHolder (androidx.core, not identified) that takes an int code.
package y;

public interface IndexListener {
  void onIndex(int index);
}
