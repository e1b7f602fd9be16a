// Stands in for androidx.core's private AutoScrollHelper.ClampedScroller (times, ramp-down and velocity read by ActionRunnable kind 8).
package c2;

public class ScrollCurve {
  public long startTime;
  public long stopTime;
  public long deltaTime;
  public float stopValue;
  public int rampDownDuration;
  public float velocityY;

  /**
   * Always 0 here; androidx.core ramps between 0 and 1 over time.
   */
  public float valueAt(long currentTime) {
    return 0.0f;
  }
}
