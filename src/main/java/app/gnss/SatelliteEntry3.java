/*
 * Groups one satellite's SignalInfo channels; getOrCreateChannel searches them linearly by channel
 * byte and returns the first match, otherwise appends a new entry marked invalid, so callers must
 * set valid once data arrives.
 */
package app.gnss;

import java.util.ArrayList;

public final class SatelliteEntry3 {
    public byte type;
    public byte svId;
    public byte signalIndex;
    public boolean active;
    public ArrayList channels;

    public final SignalInfo getOrCreateChannel(byte channel) {
        int index = -1;
        for (int i = 0; i < this.channels.size(); ++i) {
            if (((SignalInfo) this.channels.get(i)).channel != channel) {
                continue;
            }
            index = i;
            break;
        }

        SignalInfo info;
        if (index == -1) {
            info = new SignalInfo();
            info.valid = false;
            info.channel = channel;
            this.channels.add(info);
        } else {
            info = (SignalInfo) this.channels.get(index);
            info.channel = channel;
        }

        return info;
    }
}
