package app.timing;

import app.gnss.GpsFix;

/**
 * The ground-speed ring of a GpsFix: the last three speed samples (mm/s) and the slot the next one
 * goes to.
 */
public final class DataServerConfig {
    public GpsFix owner;
    public int[] samples;
    /**
     * The slot the next sample overwrites, so each new sample replaces the oldest of the three.
     */
    public int index;
}
