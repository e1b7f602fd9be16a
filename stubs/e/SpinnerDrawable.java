// Stands in for appcompat's package-private DrawableContainer, whose animation runnable (ActionRunnable kind 1) calls animate(true).
package e;

import android.graphics.drawable.Drawable;

public abstract class SpinnerDrawable extends Drawable {
  public void setActive(boolean active) {}
}
