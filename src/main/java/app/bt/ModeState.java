package app.bt;

import app.wifi.WifiSettings;

/**
 * The service side of the receiver settings: the mode word built from output bits 7 to 10, the
 * TCP and Wi-Fi server options that ReceiverSettings loads from preferences, and the device mode
 * bits that the controller reads back from the receiver (UbxConfigurator.onBeforeStart).
 */
public final class ModeState {
    /** Output bits 7 to 10 as a 4-bit word, see ReceiverSettings.updateOutputFlags. */
    public short modeBits;
    /** NTRIP server on the receiver's Wi-Fi (PREF_NTRIP_SRV_ON_WIFI on a model with flag 16). */
    public boolean srvOnWifi;
    /** PREF_TCP_SRV_TYPE 1 and 2. */
    public boolean tcpSrvTypeOne;
    public boolean tcpSrvTypeTwo;
    /** The receiver's name starts with "RZS.DC". */
    public boolean rzsDcMode;
    /** Serial masks copy the TCP masks. Nothing in the app turns this on. */
    public boolean mirrorFlags;
    /**
     * SD card messages are kept; otherwise the SD masks are cleared. Nothing turns this on: the
     * NMEA settings screen hides its SD card options.
     */
    public boolean sdEnabled;
    // Device mode bits reported by the receiver; the status panel shows rtkEnabled, dgEnabled,
    // dirty, rawOnly and altMode as the letters R, D, S, C and M.
    public boolean settingsLoaded;
    public boolean pendingUpdate;
    public boolean pendingFlag;
    public boolean rtkEnabled;
    public boolean dgEnabled;
    public boolean dirty;
    public boolean rawOnly;
    public boolean altMode;
    public boolean flagE;
    public final TcpConfig tcpConfig = new TcpConfig();
    public final WifiSettings wifi = new WifiSettings();
    /** Identification text the receiver sends back with its port configuration. */
    public final DeviceInfo deviceInfo = new DeviceInfo();
    public final ReceiverSettings settings;

    public ModeState(ReceiverSettings settings) {
        this.settings = settings;
        // The Wi-Fi settings reach back to this state through owner, so it is set here, before the
        // constructor returns.
        this.wifi.owner = this;
    }

    /** The receiver's TCP data service (PREF_DATA_TCP_PORT, PREF_DATA_HOST_ADDR, PREF_TCPCL_NODELAY). */
    public static final class TcpConfig {
        /**
         * Defaults until ReceiverSettings loads the preferences: port 8620 on localhost, with
         * noDelay false.
         */
        public int port = 8620;
        public String host = "localhost";
        public boolean noDelay;
    }

    public static final class DeviceInfo {
        /**
         * Empty rather than null until the receiver sends its identification, so text can be read
         * without a null check.
         */
        public String text = "";
    }
}
