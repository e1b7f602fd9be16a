package app.bt;

import android.content.SharedPreferences;
import app.misc.DispatchHolder;
import prefs.PrefsReader;
import app.waypoint2.CoordinateConfig;

/**
 * Connection settings for the NTRIP client, the NTRIP server, P2P and the moving base.
 * loadPreferences fills them from preferences. All fields are public and mutable.
 */
public final class ConnectionConfig {
    // Proxy
    public String proxyHost = "";
    public int    proxyPort = 0;
    public boolean proxyEnabled = false;

    // P2P
    public boolean p2pEnabled = false;
    public String p2pPeerId;

    // NTRIP Client
    public String ntripHost;
    public int    ntripPort;
    public String ntripMountpoint;
    public String ntripUsername;
    public String ntripPassword;

    // NTRIP Server
    public String ntripServerHost;
    public int    ntripServerPort;
    public String ntripServerMountpoint;
    public String ntripServerKey;
    public String ntripServerPassword;
    public String nearestCity;

    // VRS GGA
    public byte sendGgaMode = 0;
    public boolean vrsFixPos = false;
    public double vrsLat = 0, vrsLon = 0, vrsHeight = 0, vrsAltitude = 0;

    // Mode
    public boolean ntripSimpleClient = false;
    public int mode;

    // Survey-in
    public boolean surveyInMode = false;
    public int surveyInMinDuration;
    public int surveyInAccLimit;
    public double tmodeLat, tmodeLon, tmodeHeight;
    public byte tmodePosInfo = 0;

    // Station/Base position info
    public byte stationPosInfo = 3;

    // Moving Base
    public int  movingBaseRole = 0;
    public short movingBaseChannel = 1;
    public byte movingBaseFlags = 0;

    // RTCM options
    public boolean useMsm7Out = true;
    public int  rtcmVersion = 0;
    public byte epochCode = 1;
    public boolean rtcm1008Out = false;

    // Client host type
    public int  clientHostType = 0;
    public boolean isClientHostMode = false;
    public boolean ntripServerHostType = false;
    public boolean saveHostName = false;

    // Receiver state that the controller reads back from the receiver when it connects
    // (UbxConfigurator.processHandshake and onBeforeStart); none of it comes from preferences.
    /** Link the receiver reports: 1, 2 or 6 (2 with bit 128), cleared to 0 by a correction input. */
    public int connectionType = 0;
    /** Correction-input mode the receiver reports (8, 32, 64), 0 for none. */
    public int navFlags = 0;
    public boolean hasAntenna = false;
    public boolean baseLinked = false;
    public boolean hasFix = false;
    public boolean hasMode = false;
    public boolean fullNav = false;
    public byte mode2 = 0;
    /** Version texts from the receiver's info reply; empty until it answers. */
    public String firmwareVersion = "";
    public String hwVersion = "";
    public String firmwareBuild = "";
    public String hardwareBuild = "";

    public final ReceiverSettings settings;

    /**
     * loadPreferences reads settings on every call, so it must not be null.
     */
    public ConnectionConfig(ReceiverSettings settings) {
        this.settings = settings;
    }

    /** Returns true if the NTRIP client mode is selected. */
    public boolean isNtripOn() { return mode == 1; }

    /** Returns true if a base/server mode (2 or higher) is selected. */
    public boolean isRover() { return mode >= 2; }

    /**
     * The phone takes part as a rover: no base/server mode is selected, so points can be recorded
     * (the main screen and the survey check).
     */
    public boolean isEnabled() { return !isRover(); }

    /** The receiver's link bits that the port query sets in connectionType: 1, 2 and 4. */
    public boolean isSerial() { return (connectionType & 1) > 0; }

    public boolean isNetwork() { return (connectionType & 2) > 0; }

    public boolean isUsb() { return (connectionType & 4) > 0; }

    /** True if flag bit 0x20 is set in movingBaseRole. */
    public boolean isSurvey() { return (movingBaseRole & 0x20) > 0; }

    /** True if bit 0x08 or 0x10 is set in movingBaseRole. */
    public boolean isStatic() {
        return (movingBaseRole & 0x08) > 0 || (movingBaseRole & 0x10) > 0;
    }
    /**
     * Reads every setting from sp and derives the mode and flags from them. Later steps override
     * mode, sendGgaMode, isClientHostMode and ntripServerHostType, so keep the steps in this
     * order.
     */
    public void loadPreferences(SharedPreferences sp) {
        rtcmVersion = PrefsReader.getInt(sp, "PREF_NTRIP_SRV_RTCM_TYPE", 0);

        proxyEnabled = !PrefsReader.getBoolean(sp, "PREF_NTRIP_DISABLE_PROXY", false);
        // proxyHost and proxyPort are not read here. They must be set before this call, or the
        // proxy stays off.
        proxyEnabled = proxyEnabled && proxyHost != null
                && !proxyHost.equals("") && proxyPort > 0;

        boolean ntripClient = PrefsReader.getBoolean(sp, "PREF_NTRIP_USE", false);
        boolean ntripServer = PrefsReader.getBoolean(sp, "PREF_NTRIP_BASE", false);

        // When both client and server are enabled, client wins.
        mode = ntripClient ? 1 : (ntripServer ? 2 : 0);

        rtcm1008Out = PrefsReader.getBoolean(sp, "PREF_OUTPUT_RTCM_1008", false)
                & ntripServer;

        ntripServerHost = PrefsReader.getString(sp, "PREF_NTRIP_SRV_HOST", "");
        // Must follow the mode assignment above because it overrides it.
        if (ntripServerHost.equals("0.0.0.0") && ntripServer) {
            mode = 6;
        }

        p2pEnabled = PrefsReader.getBoolean(sp, "PREF_P2P", false)
                & (ntripClient | ntripServer);
        if (p2pEnabled && ntripServer) mode = 6;

        // T-mode position info; unknown values keep the previous setting
        byte posInfo = (byte) PrefsReader.getInt(sp, "PREF_TMODE_POS_INFO", 3);
        if (posInfo != 0) {
            switch (posInfo) {
                case 1: tmodePosInfo = 1; break;
                case 2: tmodePosInfo = 0; break;
                case 3: tmodePosInfo = 2; break;
                default: break;
            }
        } else {
            tmodePosInfo = 3;
        }

        p2pPeerId = PrefsReader.getString(sp, "PREF_P2P_PEER_ID", "");

        // NTRIP Client (rover) config
        ntripHost = PrefsReader.getString(sp, "PREF_NTRIP_HOST", "");
        ntripPort = PrefsReader.getInt(sp, "PREF_NTRIP_PORT", 80);
        ntripMountpoint = PrefsReader.getString(sp, "PREF_NTRIP_MOUNTPOINT", "");

        clientHostType = PrefsReader.getInt(sp, "PREF_NTRIP_CLIENT_HOST_TYPE", 0);
        isClientHostMode = clientHostType == 2 || clientHostType == 21
                || clientHostType == 22;
        // Client host mode applies only to a plain client, with no server and no P2P.
        if (ntripServer || p2pEnabled || !ntripClient) {
            isClientHostMode = false;
        }

        sendGgaMode = (byte) PrefsReader.getInt(sp, "PREF_NTRIP_SEND_GGA", 0);
        // GGA sending is kept only in plain client mode, so this must come after isClientHostMode
        // is settled.
        if (ntripClient && !ntripServer && !p2pEnabled && !isClientHostMode) {
            // keep value
        } else {
            sendGgaMode = 0;
        }
        // When GGA sending is off, the VRS fields keep their previous values.
        if (sendGgaMode > 0) {
            vrsFixPos = PrefsReader.getBoolean(sp, "PREF_VRS_FIX_POS", false);
            vrsLat = PrefsReader.getDouble(sp, "PREF_VRS_POS_LAT");
            vrsLon = PrefsReader.getDouble(sp, "PREF_VRS_POS_LON");
            vrsHeight = PrefsReader.getDouble(sp, "PREF_VRS_POS_HEIGHT");
            DispatchHolder cu = new DispatchHolder(19);
            CoordinateConfig cfg = (CoordinateConfig) cu.fourth;
            cfg.load(settings.context);
            cfg.coordType = 0;
            cfg.coordSystem = 0;
            cfg.enabled = true;
            cu.loadElevationData();
            vrsAltitude = cu.distanceTo(vrsLat, vrsLon);
            // A result of 999.0 is taken as no value and stored as 0.
            if (vrsAltitude == 999.0) vrsAltitude = 0.0;
        }

        ntripSimpleClient = PrefsReader.getBoolean(sp, "PREF_NTRIP_CLIENT_SIMPLE", false);
        if (p2pEnabled) {
            ntripSimpleClient = false;
        }

        ntripUsername = PrefsReader.getString(sp, "PREF_NTRIP_USERNAME", "");
        ntripPassword = PrefsReader.getString(sp, "PREF_NTRIP_PASSWORD", "");

        // NTRIP Server config
        ntripServerPort = PrefsReader.getInt(sp, "PREF_NTRIP_SRV_PORT", 80);
        ntripServerMountpoint = PrefsReader.getString(sp, "PREF_NTRIP_SRV_MOUNTPOINT", "");
        // The key is never read from preferences; it is always cleared.
        ntripServerKey = "";
        ntripServerPassword = PrefsReader.getString(sp, "PREF_NTRIP_SRV_PASSWORD", "");
        nearestCity = PrefsReader.getString(sp, "PREF_NTRIP_NEAREST_CITY", "");

        // Survey-in / T-mode position
        surveyInMode = PrefsReader.getBoolean(sp, "PREF_SURVEYIN_MODE", false) && ntripServer;
        surveyInMinDuration = PrefsReader.getInt(sp, "PREF_SURVEYIN_MIN_DUR", 60);
        surveyInAccLimit = PrefsReader.getInt(sp, "PREF_SURVEYIN_ACC_LIMIT", 12500);
        tmodeLat = PrefsReader.getDouble(sp, "PREF_TMODE_LAT");
        tmodeLon = PrefsReader.getDouble(sp, "PREF_TMODE_LON");
        // Stored height plus antenna height, e.g. 100.0 + 1.5 gives 101.5.
        tmodeHeight = PrefsReader.getDouble(sp, "PREF_TMODE_HEIGHT")
                + PrefsReader.getDouble(sp, "PREF_TMMODE_ANT_HEIGHT");

        // Moving Base roles
        if (!settings.rzsDevice) {
            movingBaseRole = PrefsReader.getInt(sp, "PREF_MOVING_BASE_ROLE", 0);
            // Role 64 is kept even in server mode. Any other role is cleared when acting as
            // server.
            if (movingBaseRole != 64) {
                movingBaseRole = ntripServer ? 0 : movingBaseRole;
            }
            if (movingBaseRole != 0) {
                movingBaseChannel = (short) PrefsReader.getInt(
                        sp, "PREF_MOVING_BASE_CHANNLE", 1);
                int rover = PrefsReader.getInt(sp, "PREF_MOVING_BASE_ROVER_DIRECTION", 0);

                // Same bits as isStatic. For bit 0x10, bit 0 of rover is cleared and 0x22 is
                // set, e.g. rover 1 becomes 0x22.
                if ((movingBaseRole & 8) > 0 || (movingBaseRole & 0x10) > 0) {
                    if ((movingBaseRole & 0x10) > 0) rover = (rover & ~1) | 0x22;
                    mode = 0;
                } else if ((movingBaseRole & 0x40) > 0) {
                    rover |= 8;
                } else {
                    rover = 0;
                }

                ReceiverConfig filter = settings.messageFilter;
                boolean hasImuType = (filter.outputMask & 2048) > 0;
                boolean hasRawType = (filter.btMsgs & 2048) > 0;
                // Bit 2048 in either filter adds bit 8.
                rover |= (hasImuType | hasRawType) ? 8 : 0;

                if ((movingBaseRole & 0x40) != 0) {
                    movingBaseFlags = (byte) rover;
                } else {
                    boolean btOut = PrefsReader.getBoolean(sp, "PREF_MB_RTCM_BT_OUT", false);
                    movingBaseFlags = (byte) (rover | (btOut ? 0x10 : 0));
                }
            }
        } else {
            // movingBaseChannel keeps its last value here.
            movingBaseRole = 0;
            movingBaseFlags = 0;
        }

        // Runs for every role, including 0 and rzsDevice. Flags can therefore end up as 2 with no
        // moving-base role.
        if (ReceiverSettings.isRwsDcReceiver(sp)
                && (movingBaseFlags & 1) == 0
                && (movingBaseFlags & 2) == 0) {
            movingBaseFlags |= 2;
        }

        // The settings screen's "Output Rtcm msm7" switch: on sends MSM7, off MSM4 (MSM5 on RZS).
        useMsm7Out = PrefsReader.getBoolean(sp, "PREF_USE_MSM7_OUT", false);
        int srvHostType = PrefsReader.getInt(sp, "PREF_NTRIP_SRV_HOST_TYPE", 0);
        ntripServerHostType = (srvHostType == 1);
        epochCode = (byte) PrefsReader.getInt(sp, "PREF_NTRIP_SRV_RTCM_INTERVAL", 1);

        if (ntripClient) {
            // In client mode, the client host type replaces the server host type read above.
            ntripServerHostType = (clientHostType == 1);
            byte posInfoVal = (byte) PrefsReader.getInt(sp, "PREF_STATION_POS_INFO", 3);
            stationPosInfo = posInfoVal;
            // Same mapping as the T-mode position info, except that unknown values keep the raw
            // stored value rather than the previous one.
            if (stationPosInfo == 0) {
                stationPosInfo = 3;
            } else {
                switch (stationPosInfo) {
                    case 1: stationPosInfo = 1; break;
                    case 2: stationPosInfo = 0; break;
                    case 3: stationPosInfo = 2; break;
                    default: break;
                }
            }
        } else {
            // Outside client mode this is always 1.
            stationPosInfo = 1;
        }

        saveHostName = PrefsReader.getBoolean(sp, "PREF_SAVE_HOST_NAME", false);
    }
}
