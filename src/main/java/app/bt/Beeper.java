/*
 * Turns receiver state into sounds on one ToneGenerator. It plays a two-second tone when the RTK
 * status reaches or leaves 4, and a 900 ms tone chosen by a level, at most about once per second.
 */
package app.bt;

import android.media.ToneGenerator;

public final class Beeper {
    public final ToneGenerator tone;
    public long lastBeep;
    public int lastRtkStatus;
    public boolean beep_enable;

    public Beeper() {
        this.tone = new ToneGenerator(1, 100);
        this.lastRtkStatus = 0;
        this.lastBeep = 0L;
    }

    /**
     * Any playing tone is stopped first. lastRtkStatus is updated even with beeping off, so
     * turning beeping on later never sounds for an old change. Example: 3 then 4 starts the first
     * tone.
     */
    public final void updateRtkStatus(final int status) {
        this.tone.stopTone();
        if (this.beep_enable) {
            if (this.lastRtkStatus < 4 && status == 4) {
                this.tone.startTone(25, 2000);
            }
            else if (this.lastRtkStatus == 4 && status < 4) {
                this.tone.startTone(36, 2000);
            }
        }
        this.lastRtkStatus = status;
    }

    public final void beepByLevel(final int top) {
        final long currentTimeMillis = System.currentTimeMillis();
        // At most one tone per second
        if (currentTimeMillis - this.lastBeep > 990L) {
            this.lastBeep = currentTimeMillis;
            if (top <= 30) {
                this.tone.startTone(25, 900);
            }
            else if (top <= 250) {
                this.tone.startTone(44, 900);
            }
            else if (top <= 500) {
                this.tone.startTone(41, 900);
            }
            else if (top > 500) {
                this.tone.stopTone();
            }
            this.lastRtkStatus = top;
        }
    }
}
