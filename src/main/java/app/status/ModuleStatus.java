package app.status;

import app.gnss.ObservableSource;

/**
 * What the session has running: track log format (logState, 10 while a log is paused), NMEA
 * writer, RTCM output, the receiver's capabilities and the raw/extended output flags.
 */
public final class ModuleStatus extends ObservableSource {
    public int logState;
    public boolean serverActive;
    public boolean rtcmActive;
    public int deviceModel;
    public boolean rawCapable;
    public boolean rtcmCapable;
    public boolean pppCapable;
    public boolean sensorCapable;
    public byte outputFlags;

    public void notifyChanged() {
        publish();
    }

    public void setOutputFlags(byte flags) {
        // Publishes only on a change, so repeating the same flags causes no update.
        if (this.outputFlags != flags) {
            this.outputFlags = flags;
            publish();
        }
    }

    /** The session ended: nothing runs any more. */
    public void finish() {
        // logState, deviceModel and the capability flags keep their values.
        this.serverActive = false;
        this.rtcmActive = false;
        this.outputFlags = 0;
        publish();
    }
}
