/*
 * Holds the last gyro heading and its smoothed per-fix change, which HeadingSensor updates while
 * the GPS bearing is unusable.
 */
package app.bt;

public final class HeadingChannel
{
    public final HeadingState headingState;
    public double heading;
    public double headingRate;
    
    public HeadingChannel(final HeadingState headingState) {
        this.headingState = headingState;
        this.heading = 0.0;
        this.headingRate = 0.0;
    }
}
