package app.timing;

import android.os.SystemClock;

import app.gnss.GpsFix;

import java.util.concurrent.TimeUnit;

/**
 * Turns a fix's UTC time into the elapsed-realtime clock that Location.setElapsedRealtimeNanos
 * takes: the fix is placed as long before now as its UTC time lies before the phone's clock.
 */
public final class TimeConverter {
    /** Older fixes than this, or fixes ahead of the phone's clock, mean the clocks disagree. */
    public static final long MAX_AGE_MS = 10000L;

    /** GpsFix passes itself; the conversion reads none of its fields. */
    public TimeConverter(GpsFix fix) {
    }

    /**
     * When the phone's clock disagrees with the receiver's (the fix would lie in the future or more
     * than MAX_AGE_MS back), the fix is taken as received now.
     */
    public long toElapsedNanos(long utcMillis) {
        long now = SystemClock.elapsedRealtimeNanos();
        long ageMillis = System.currentTimeMillis() - utcMillis;
        if (ageMillis < 0 || ageMillis > MAX_AGE_MS) {
            ageMillis = 0;
        }
        return now - TimeUnit.MILLISECONDS.toNanos(ageMillis);
    }
}
