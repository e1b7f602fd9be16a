package app.bt;

/**
 * 用于存储接收机输出配置的类。
 */
public final class ReceiverConfig {
    public final ReceiverSettings context;
    /**
     * Values of 0 or more are literal output periods; negative values are codes that scaleInterval
     * turns into periods based on rate.
     */
    public byte intervalP, intervalO;
    public byte intervalR, intervalQ;
    public byte intervalT, intervalS;
    public byte intervalV, intervalU;
    public byte intervalX, intervalW;
    public byte intervalY, intervalZ;
    public byte intervalBb, intervalAa;
    public byte intervalDd, intervalCc;
    public byte intervalFf, intervalEe;
    public byte intervalHh, intervalGg;
    public byte intervalJj, intervalIi;
    public byte intervalLl, intervalKk;
    public byte intervalMm, intervalNn, intervalOo, intervalPp;
    public byte intervalRr, intervalQq;
    public byte intervalTt, intervalSs;
    public int maskA, rate, maskB;
    public int maskC, maskD;
    public int maskF, maskE;
    public int maskH, maskG;
    public int maskI, maskJ;
    public int maskK, counterE0;
    public int maskL;
    public boolean flagG0, flagF0;
    public boolean flagA0, flagD0;
    public boolean flagC0, flagB0;
    public boolean flagV, flagU;
    public boolean flagH0, flagZ;
    public boolean flagY, flagX;
    public boolean flagW, enabled;

    public ReceiverConfig(ReceiverSettings context) {
        this.context = context;
        this.maskA = 1;
        this.maskB = this.maskC = this.maskD = this.maskE = this.maskF = this.maskG = this.maskH = 0;
        this.maskI = 1;
        this.maskJ = this.maskK = this.maskL = 0;
        this.enabled = false;
        this.intervalO = this.intervalP = 1;
        this.intervalQ = this.intervalR = 0;
        this.intervalS = 1;
        this.intervalU = this.intervalT = 1;
        this.intervalV = this.intervalW = 1;
        this.intervalX = this.intervalY = -1;
        this.intervalZ = this.intervalAa = 1;
        this.intervalBb = 1;
        this.intervalCc = this.intervalDd = -1;
        this.intervalEe = this.intervalFf = 1;
        this.intervalGg = this.intervalHh = -1;
        this.intervalIi = this.intervalJj = this.intervalKk = 1;
        this.intervalLl = this.intervalMm = -1;
        this.intervalNn = 0;
        this.intervalOo = -2;
        this.intervalPp = -1;
        this.intervalQq = 0;
        this.intervalSs = this.intervalRr = 0;
        this.intervalTt = -2;
        this.flagW = this.flagU = this.flagV = this.flagF0 = this.flagG0 = this.flagH0 = this.flagB0 = this.flagC0 = this.flagD0 = this.flagA0 = this.flagX = this.flagY = this.flagZ = false;
        this.counterE0 = 0;
    }

    // 负值表示按时间间隔编码，按 rate 换算为输出周期数
    public final byte scaleInterval(byte value) {
        if (value == -1) {
            return (byte) (this.rate < 1000 ? 1000 / this.rate : 1);
        } else if (value == -3) {
            return (byte) (this.rate < 2000 ? 2000 / this.rate : 1);
        } else if (value == -5) {
            return (byte) (this.rate < 5000 ? 5000 / this.rate : 1);
        } else if (value == -2) {
            // Unlike the other codes, -2 has no floor of 1, so a rate above 10000 yields 0.
            return (byte) (10000 / this.rate);
        } else if (value == -4) {
            return (byte) (500 / this.rate > 0 ? 500 / this.rate : 1);
        } else if (value == -6) {
            return (byte) (200 / this.rate > 0 ? 200 / this.rate : 1);
        } else if (value == -7) {
            return (byte) (this.rate < 30000 ? 30000 / this.rate : 1);
        } else if (value == -8) {
            return (byte) (this.rate < 15000 ? 15000 / this.rate : 1);
        }
        return value;
    }

    public final boolean hasFlag(int flag) {
        // Only the low 16 bits of flag are tested against maskI.
        return ((flag & 65535) & this.maskI) != 0;
    }

    public final byte getActiveInterval() {
        if (this.intervalP != 0) {
            // A non-zero rateMode permanently rewrites intervalP to the 1-second code, -1.
            if (this.context.output.rateMode != 0) {
                this.intervalP = -1;
            } else if (!this.enabled && (this.intervalP & 255) < 255) {
                byte a = scaleInterval((byte) -4);
                byte b = scaleInterval(this.intervalP);
                return (byte) Math.max((int) b, (int) a);
            }
            return scaleInterval(this.intervalP);
        }
        return 0;
    }
}
