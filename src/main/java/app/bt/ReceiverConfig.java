/*
 * Holds the receiver's output and logging settings for one ReceiverSettings context: per-channel
 * message masks, enable and forced flags, and byte rate codes. A positive or zero rate code is
 * used as it stands, while several negative codes stand for a time interval that scaleInterval
 * turns into a count of rate periods. getActiveInterval applies this to rawRateBit1. It switches
 * that field to the -1 code when the context's receiver mode is non-zero, and when output is not
 * enabled it returns no fewer periods than the -4 interval.
 */
package app.bt;

/**
 * 用于存储接收机输出配置的类。
 */
public final class ReceiverConfig {
    public final ReceiverSettings context;
    public byte rawRateBit1, rawRateBit0;
    public byte rawRateBit5, rawRateBit4;
    public byte rateBit1, rateBit0;
    public byte rateBit5, rateBit2;
    public byte rateBit3, rateBit6;
    public byte rateBit4, serialRateBit0;
    public byte serialRateBit2, serialRateBit1;
    public byte rateBit17, rateBit16;
    public byte serialRateBit6, serialRateBit5;
    public byte serialRateBit4, serialRateBit3;
    public byte rateBit12, roverRate;
    public byte serialRateBit16, modeRate;
    public byte serialRateBit17, rawOutputRate, rtcm1005Rate, msm7Rate;
    public byte surveyRate, msm4Rate;
    public byte glonassEpochRate, surveyMsm4Rate;
    /**
     * rate is the divisor for the interval codes in scaleInterval and has to be positive there.
     */
    public int btMsgs, rate, btMsgsExt;
    public int tcpMsgs, tcpMsgsExt;
    public int sdMsgsExt, sdMsgs;
    public int serialMsgsExt, serialMsgs;
    public int outputMask, rawOutputMask;
    public int serialOutputMask, serialRawMask;
    public int tcpServerType;
    public boolean appLogEnabled, appMsgLog;
    public boolean appRawLog, sdLogEnabled;
    public boolean sdMsgLog, sdRawLog;
    public boolean sdOutputForced, sdRawForced;
    public boolean btOutputForced, btRawForced;
    public boolean tcpAppEnabled, usbEnabled;
    public boolean usbExtEnabled, enabled;

    public ReceiverConfig(ReceiverSettings context) {
        this.context = context;
        this.btMsgs = 1;
        this.btMsgsExt = this.tcpMsgs = this.tcpMsgsExt = this.sdMsgs = this.sdMsgsExt = this.serialMsgs = this.serialMsgsExt = 0;
        this.outputMask = 1;
        this.rawOutputMask = this.serialOutputMask = this.tcpServerType = 0;
        this.enabled = false;
        this.rawRateBit0 = this.rawRateBit1 = 1;
        this.rawRateBit4 = this.rawRateBit5 = 0;
        this.rateBit0 = 1;
        this.rateBit2 = this.rateBit1 = 1;
        this.rateBit5 = this.rateBit6 = 1;
        // Both defaults resolve through scaleInterval, for example to 10 when rate is 100.
        this.rateBit3 = this.rateBit4 = -1;
        this.serialRateBit0 = this.serialRateBit1 = 1;
        this.serialRateBit2 = 1;
        this.rateBit16 = this.rateBit17 = -1;
        this.serialRateBit5 = this.serialRateBit6 = 1;
        this.serialRateBit3 = this.serialRateBit4 = -1;
        this.roverRate = this.rateBit12 = this.modeRate = 1;
        this.serialRateBit16 = this.serialRateBit17 = -1;
        this.rawOutputRate = 0;
        // Interval code resolved as 10000 / rate, for example 100 when rate is 100.
        this.rtcm1005Rate = -2;
        this.msm7Rate = -1;
        this.msm4Rate = 0;
        this.surveyMsm4Rate = this.surveyRate = 0;
        this.glonassEpochRate = -2;
        this.usbExtEnabled = this.sdRawForced = this.sdOutputForced = this.appMsgLog = this.appLogEnabled = this.btOutputForced = this.sdRawLog = this.sdMsgLog = this.sdLogEnabled = this.appRawLog = this.usbEnabled = this.tcpAppEnabled = this.btRawForced = false;
        this.serialRawMask = 0;
    }

    // 负值表示按时间间隔编码，按 rate 换算为输出周期数
    public final byte scaleInterval(byte value) {
        if (value == -1) {
            // For example rate 200 gives 1000 / 200 = 5; a rate of 1000 or more gives 1.
            return (byte) (this.rate < 1000 ? 1000 / this.rate : 1);
        } else if (value == -3) {
            return (byte) (this.rate < 2000 ? 2000 / this.rate : 1);
        } else if (value == -5) {
            return (byte) (this.rate < 5000 ? 5000 / this.rate : 1);
        } else if (value == -2) {
            return (byte) (10000 / this.rate);
        } else if (value == -4) {
            return (byte) (500 / this.rate > 0 ? 500 / this.rate : 1);
        } else if (value == -6) {
            return (byte) (200 / this.rate > 0 ? 200 / this.rate : 1);
        } else if (value == -7) {
            // Capped at Byte.MAX_VALUE so the cast keeps a positive byte: rate 100 gives 300,
            // capped to 127.
            return (byte) (this.rate < 30000 ? Math.min(30000 / this.rate, Byte.MAX_VALUE) : 1);
        } else if (value == -8) {
            return (byte) (this.rate < 15000 ? Math.min(15000 / this.rate, Byte.MAX_VALUE) : 1);
        }
        // Zero, positive and unlisted negative codes pass through unchanged.
        return value;
    }

    public final boolean hasFlag(int flag) {
        // Only the low 16 bits of flag are tested against outputMask.
        return ((flag & 65535) & this.outputMask) != 0;
    }

    public final byte getActiveInterval() {
        // A zero code means this output is off and the interval is 0.
        if (this.rawRateBit1 != 0) {
            // A non-zero NTRIP mode permanently rewrites rawRateBit1 to the 1-second code, -1.
            if (this.context.receiverState.mode != 0) {
                this.rawRateBit1 = -1;
            } else if (!this.enabled && (this.rawRateBit1 & 255) < 255) {
                byte a = scaleInterval((byte) -4);
                byte b = scaleInterval(this.rawRateBit1);
                // Returns the larger count: with rate 100 and code 1, b is 1 and a is 5, so 5 is
                // returned.
                return (byte) Math.max((int) b, (int) a);
            }
            return scaleInterval(this.rawRateBit1);
        }
        return 0;
    }
}
