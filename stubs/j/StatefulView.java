// Stands in for appcompat's package-private DropDownListView, whose hover runnable (ActionRunnable kind 2) clears itself and refreshes the drawable state.
package j;

public class StatefulView {
  public Object pendingCallback;

  public void drawableStateChanged() {}
}
