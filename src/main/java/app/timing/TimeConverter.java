package app.timing;

import android.os.SystemClock;

import app.gnss.GpsFix;

import java.util.concurrent.TimeUnit;

/**
 * Turns a fix's UTC time into the elapsed-realtime clock that Location.setElapsedRealtimeNanos
 * takes: the fix is placed as long before now as its UTC time lies before the phone's clock.
 * lastTime is the UTC time last converted (-1 when none) and baseTime the elapsed time it got, so
 * the GGA and the binary frame of one epoch get the same stamp. The session resets both when it
 * starts: kind 0 only forgets the last time, other kinds clear both.
 */
public final class TimeConverter {
    /** Older fixes than this, or fixes ahead of the phone's clock, mean the clocks disagree. */
    public static final long MAX_AGE_MS = 10000L;

    public int kind;
    public long baseTime;
    public long lastTime = -1L;

    /** GpsFix passes itself; the conversion reads none of its fields. */
    public TimeConverter(GpsFix fix) {
    }

    /**
     * When the phone's clock disagrees with the receiver's (the fix would lie in the future or more
     * than MAX_AGE_MS back), the fix is taken as received now.
     */
    public long toElapsedNanos(long utcMillis) {
        // A repeated UTC time returns the stamp of the first call, so every message of one epoch
        // gets the same value.
        if (utcMillis == this.lastTime) {
            return this.baseTime;
        }
        long now = SystemClock.elapsedRealtimeNanos();
        long ageMillis = System.currentTimeMillis() - utcMillis;
        // For example, a fix 3000 ms behind the phone's clock is stamped now minus 3000000000 ns.
        // A future fix, or one older than 10000 ms, gets now.
        if (ageMillis < 0 || ageMillis > MAX_AGE_MS) {
            ageMillis = 0;
        }
        this.lastTime = utcMillis;
        this.baseTime = now - TimeUnit.MILLISECONDS.toNanos(ageMillis);
        return this.baseTime;
    }
}
