/*
 * Mutable state of the heading filter in HeadingSensor.computeHeading, plus helpers that wrap
 * angles given in degrees.
 */
package app.bt;

public final class HeadingState
{
    public final HeadingSensor sensor;
    public double lastHead;
    public double smoothedAccel;
    public boolean flipped;
    public int sampleCount;
    public int sampleWindow;
    public boolean stable;
    public double headOffset;
    public double filteredHead;
    public double smoothedHead;
    public final int[] history;
    public int historyIndex;
    public final HeadingChannel channel;
    
    public HeadingState(final HeadingSensor sensor) {
        this.sampleCount = 0;
        this.sampleWindow = 5;
        this.stable = false;
        this.headOffset = 0.0;
        this.filteredHead = 0.0;
        this.smoothedHead = 0.0;
        // Ring of the last ten corrected headings in whole degrees, indexed by historyIndex modulo
        // 10.
        this.history = new int[10];
        this.historyIndex = 0;
        this.sensor = sensor;
        this.channel = new HeadingChannel(this);
    }
    
    /**
     * Wraps into 0..360 by whole turns, with both ends kept: -730 gives 350 and 360 stays 360.
     */
    public static double normalize360(double n) {
        while (n < 0.0) {
            n += 360.0;
        }
        while (n > 360.0) {
            n -= 360.0;
        }
        return n;
    }
    
    /**
     * Same for -180..180: 270 gives -90.
     */
    public static double normalize180(double n) {
        while (n < -180.0) {
            n += 360.0;
        }
        while (n > 180.0) {
            n -= 360.0;
        }
        return n;
    }
}
