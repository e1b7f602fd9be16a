package app.status;

import app.gnss.ObservableSource;

/**
 * Session figures for the main screen: fix rate (updateRate), mock-location state, link byte
 * counts and the input backlog of the last 10 fixes (levels), plus the dispatcher's value flags.
 */
public final class GnssDataStore extends ObservableSource {
    public float value;
    public boolean valid;
    public boolean updated;
    public boolean waiting;
    public boolean sensorsActive;
    public boolean statsEnabled;
    public boolean mockActive;
    public boolean monitoringMode;
    public float updateRate;
    public long writeCount;
    public long readCount;
    public int expectedCount;
    public int receivedCount;
    public final int[] levels = new int[10];
    public int backlogIndex;
    private long lastPublish;

    public void notifyChanged() {
        publish();
    }

    /** Counts bytes taken from the receiver; with stats on, the figures go out once a second. */
    public void addBytes(int count, boolean stats) {
        this.receivedCount += count;
        long now = System.currentTimeMillis();
        // Publishes at most once a second; bytes are still counted when nothing is published.
        if (stats && now - this.lastPublish >= 1000L) {
            // lastPublish starts at 0, so the first call with stats on always publishes.
            this.lastPublish = now;
            publish();
        }
    }
}
