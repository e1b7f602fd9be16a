// Stands in for androidx.core's ListViewAutoScrollHelper state that its scroll runnable (ActionRunnable kind 8) reads; those members are private there.
package c2;

import android.view.View;
import android.widget.ListView;

public class ViewScroller {
  public boolean animating;
  public boolean needsReset;
  public boolean needsCancel;
  public ScrollCurve scroller;
  public View target;
  public ListView listView;

  /**
   * Always false here; androidx.core checks whether the target can still scroll.
   */
  public boolean shouldAnimate() {
    return false;
  }
}
