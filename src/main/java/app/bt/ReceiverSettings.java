/*
 * Holds the settings for a GNSS receiver link, loads them from the default SharedPreferences, and
 * derives the bit masks and per-message rates sent to the receiver. loadPreferences is the main
 * path. It migrates legacy keys and reads the paired device and receiver type, then fills this
 * object and its helper objects. It then runs loadServiceMode, applyMessageSettings,
 * updateOutputFlags and applyFixRateLimits in that order, with later steps reading masks and flags
 * the earlier ones wrote, and finally posts this object to the updates LiveData. applyReceiverMode
 * and setFlagsAndApply rerun parts of that chain after a mode or output change.
 * createNtripMountInfo, buildFlagMask, packCompactFlags and navDeviceModes read the settled state
 * and turn it into a mount-point description and flag words, while the static helpers classify the
 * receiver type string.
 */
package app.bt;

import java.io.File;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import app.waypoint.GeoidCallback;
import app.waypoint.GeoidDownloader;
import gpx.Waypoint;
import app.waypoint2.GeoidGrid;
import jp.garmerix.drgps.gnss.ntrip.NtripMountInfo;
import prefs.PrefsReader;
import server.DataServerConfig;
import app.tiles.NumberParser;

/**
 * Every field is public and mutable. The constructor sets defaults that loadPreferences then
 * passes as fallbacks for most keys, so changing a default here changes the value used whenever a
 * key is absent.
 */
public final class ReceiverSettings {
    public String bluetoothPairedName;				// Bluetooth通信名
    public String bluetoothPairedAddress;			// Bluetooth通信アドレス
    public boolean staticRover;					// 静止ローバーモードか
    public boolean rtkBeep;									/// RTKモードでのブザー制御
    /**
     * Receives this object through postValue at the end of loadPreferences. postValue delivers on
     * the main thread, so observers see the state only after the whole load has finished.
     */
    public final androidx.lifecycle.MutableLiveData updates = new androidx.lifecycle.MutableLiveData();
    /**
     * App-side TCP endpoint, created in the constructor with a back-reference to this object and
     * defaults localhost and 8620. loadPreferences replaces host and port from the keys ending in
     * _AND.
     */
    public final DataServerConfig dataServer;
    public boolean factoryMode;							// 工場モード
    public boolean assistedGnss;		/// AGPSを利用するか
    public boolean gpsEnabled;									/// GPS
    public boolean gnssGpsFlag;
    public boolean qzssL1s;									/// QZSS L1S
    public boolean sbasEnabled;				/// SBASを利用するか
    public boolean beidouGeoEnabled;
    public boolean glonassEnabled;									/// Glonass
    public boolean beidouEnabled;									/// 北斗
    public boolean galileoEnabled;									/// Galileo
    public boolean imesEnabled;									/// IMES
    public boolean qzssClas;						    		// QZSSのCLAS測位
    public boolean qzssMadoca;						    	// QZSSのMADOCA測位
    /**
     * Starts from PREF_MESURE_RATE, then applyFixRateLimits and loadPreferences raise it, round it
     * or force it to 1000. The settled value is copied to messageFilter.rate and divides 1000 when
     * the log interval is computed.
     */
    public short measureRate;							// メジャーメントレート
    public byte navDynamics;		/// 移動体のダイナミクス
    public boolean staticHold;	   /// 静止ホールドモード
    public int ubxCnoThreshold;		/// C/N閾値
    public int ubxMinElevation;		/// 仰角のマスク角
    public int pmsPowerOn;
    public int pmsPowerOff;
    public boolean msgRateScreenOff;						// 画面消灯時メッセージを抑制
    /**
     * Holds 1 when PREF_BT_USE_PORT1 is set and -1 otherwise; the current value only decides that
     * key's default.
     */
    public int btPort;										// ポート番号
    public boolean btSecure;									// セキュア接続
    public int connectionRetryNum;		// 接続リトライ回数
    public int autoConnect;							// 自動接続
    /**
     * Low four bits of the mock-provider flag sum; applyFixRateLimits clears it in rover mode.
     */
    public int logCount;
    public boolean nmeaOnAfterConnect;
    public boolean rzsDevice;
    public boolean rtkMode;
    public boolean rtkDgMode;
    public boolean highRateMode;
    public boolean rtkHeartbeat;
    public boolean ublxM8p;
    public int fixTypeFlag;
    public int baudRate;									// ボーレート
    /**
     * rwsGpsOnly and rwsGlonassOnly are set as a pair by applyMessageSettings and loadServiceMode
     * from the USB-ext output choice. updateOutputFlags fills the serial rate fields only while
     * rwsGpsOnly is true.
     */
    public boolean rwsGpsOnly;
    public boolean rwsGlonassOnly;
    /**
     * Bits built by loadServiceMode: 8 or 16 for a rover, 2 for TCP to the app, 4 for USB, 32 for
     * USB ext. updateOutputFlags tests 8 and 16 to choose the data-service bits.
     */
    public int serviceMask;
    public String startAfterConnected;
    /**
     * Option byte assembled near the end of loadPreferences. Bit 7 makes the byte negative, so the
     * survey-pole value appears as -128.
     */
    public byte navTiltAlignFlags;
    public int cogLpfRate;
    public float compassOffset;				// 電子コンパスのオフセット
    public float rollOffset;					// 電子コンパスのロールオフセット
    public float pitchOffset;					// 電子コンパスのピッチオフセット
    public float antennaHeight;					/// アンテナ高
    public int nmeaOutputFlags;
    public boolean bluetoothKeepAlive;				/// Bluetoothの切断を抑制
    public final ConnectionConfig receiverState;
    public final ReceiverConfig messageFilter;		/// メッセージの出力設定
    public final ReceiverStats logSettings;
    /**
     * 1 for a receiver whose model code is 0 and 2 otherwise; the NTRIP-over-Wi-Fi override in
     * loadPreferences sets it back to 2.
     */
    public int rateDivisor;
    public int receiverModel;				// ビットマップで表現されたレシーバーのモデル
    /**
     * True when NTRIP is on with client host type 22, or when MADOCA is selected. It forces
     * measureRate to 1000 and adds extra data-service bits in updateOutputFlags and buildFlagMask.
     */
    public boolean ntripSrvOnWifi;
    public boolean ntripEnabled;
    public boolean semidynaToJgd2011;				// 簡易ダイナ補正をJGD2011に変換する
    /**
     * True for RWS. or RZS.D types, or when FIRM_DATA_SERVICE_NEW_FIRM is set. It makes
     * applyMessageSettings feed the TCP server from the TCP masks instead of the Bluetooth masks.
     */
    public boolean usbDataService;
    public boolean bluetoothPairedIsBle;			/// BluetoothLE接続か
    public boolean freqL5;						// L5周波数対応か
    public boolean sasAuth;
    public final SerialSettings nmeaChannelA;
    public final SerialSettings nmeaChannelB;
    public final ConfigItem nmeaSettings;
    public final ModeState serviceFlags;
    /** Board features the controller reads from the receiver's port configuration. */
    public final BoardFeatures boardFeatures = new BoardFeatures();
    /**
     * Bits 1, 2 and 4 copied from bits 16, 32 and 64 of the mock-provider flag sum.
     */
    public int serviceMode;
    public final Context context;

    /**
     * Sets defaults, takes proxy settings from the JVM system properties, and loads preferences
     * only when a context is given. With a null context the object keeps its defaults, and methods
     * that read this.context need a non-null one.
     */
    public ReceiverSettings(Context context) {
        DataServerConfig server = new DataServerConfig();
        server.owner = this;
        server.port = 8620;
        server.host = "localhost";
        this.dataServer = server;
        factoryMode = false;
        this.assistedGnss = true;
        gpsEnabled = true;
        this.gnssGpsFlag = true;
        this.qzssL1s = false;
        sbasEnabled = true;
        this.beidouGeoEnabled = true;
        this.glonassEnabled = false;
        beidouEnabled = true;
        this.galileoEnabled = true;
        imesEnabled = false;
        this.qzssClas = true;
        this.qzssMadoca = false;
        // The measureRate default of 100 and the baudRate default of 115200 equal the values
        // applyFixRateLimits writes for the RTK and RZS model branches.
        this.measureRate = 100;
        this.navDynamics = 0;
        this.staticHold = true;
        this.ubxCnoThreshold = 15;
        this.ubxMinElevation = 15;
        this.pmsPowerOn = 1;
        this.pmsPowerOff = 1;
        this.msgRateScreenOff = false;
        this.btPort = -1;
        this.btSecure = true;
        this.connectionRetryNum = 5;
        this.autoConnect = 0;
        this.logCount = 0;
        this.nmeaOnAfterConnect = false;
        this.rzsDevice = false;
        this.rtkMode = false;
        this.rtkDgMode = false;
        this.highRateMode = false;
        this.rtkHeartbeat = false;
        this.ublxM8p = false;
        this.fixTypeFlag = 1;
        this.baudRate = 115200;
        this.rwsGpsOnly = false;
        this.rwsGlonassOnly = false;
        this.serviceMask = 0;
        this.startAfterConnected = "";
        this.navTiltAlignFlags = 0;
        this.cogLpfRate = 5;
        this.compassOffset = 0.0F;
        this.rollOffset = 0.0F;
        this.pitchOffset = 0.0F;
        this.antennaHeight = 0.0F;
        this.nmeaOutputFlags = 0;
        this.bluetoothKeepAlive = false;
        this.receiverState = new ConnectionConfig(this);
        this.messageFilter = new ReceiverConfig(this);
        ReceiverStats stats = new ReceiverStats();
        stats.count = 0;
        stats.satellites = 0;
        stats.fixed = 0;
        stats.floating = 0;
        stats.lost = 0;
        stats.ratio = 0.0F;
        this.logSettings = stats;
        this.rateDivisor = 2;
        this.receiverModel = 0;
        this.ntripSrvOnWifi = false;
        this.ntripEnabled = true;
        this.semidynaToJgd2011 = false;
        this.usbDataService = false;
        this.bluetoothPairedIsBle = false;
        this.freqL5 = false;
        this.sasAuth = false;
        // Two NMEA channel settings, indexed 0 and 1, each read their own keys later in
        // loadPreferences.
        this.nmeaChannelA = new SerialSettings(0);
        this.nmeaChannelB = new SerialSettings(1);
        this.nmeaSettings = new ConfigItem(this);
        this.serviceFlags = new ModeState(this);
        this.serviceMode = 0;
        this.context = context;
        // proxyEnabled needs both a port above 0 and a non-empty host. Any exception while reading
        // or parsing leaves the proxy fields as far as they were set.
        try {
            this.receiverState.proxyHost = System.getProperty("http.proxyHost");
            int portNum = NumberParser.parseInt(System.getProperty("http.proxyPort"));
            this.receiverState.proxyPort = portNum;
            boolean useProxy = portNum > 0 && this.receiverState.proxyHost != null && !this.receiverState.proxyHost.equals("");
            this.receiverState.proxyEnabled = useProxy;
        } catch (Exception e) {
        }
        if (this.context != null) {
            this.loadPreferences();
        }

    }

    // 旧バージョンの設定値を現在の形式へ移行する
    public static void migratePreferences(Context appContext, GeoidCallback geoidCallback) {
        // Each legacy step checks for the old key, writes the new form and removes or rewrites the
        // old value with commit. Running this again therefore leaves migrated keys alone; only the
        // geoid download check repeats.
        SharedPreferences sharedpreferenes = PreferenceManager.getDefaultSharedPreferences(appContext);

        try {
            // getString throws ClassCastException when the key holds a boolean, and that is how an
            // old boolean value is detected; the returned string is discarded.
            sharedpreferenes.getString("PREF_NTRIP_SEND_GGA", "0");
        } catch (Exception e) {
            // boolean で保存されていた値を文字列に変換
            boolean sendGga = sharedpreferenes.getBoolean("PREF_NTRIP_SEND_GGA", false);
            SharedPreferences.Editor editor = sharedpreferenes.edit();
            editor.putString("PREF_NTRIP_SEND_GGA", sendGga ? "1" : "0");
            editor.commit();
        }

        boolean hasVrsc = sharedpreferenes.contains("PREF_USE_VRSC");
        boolean useVrsc;
        if (hasVrsc) {
            useVrsc = sharedpreferenes.getBoolean("PREF_USE_VRSC", false);
        } else {
            useVrsc = false;
        }

        boolean hasBizClient = sharedpreferenes.contains("PREF_USE_BIZ_NTRIPCLT");
        boolean useBizClient;
        if (hasBizClient) {
            useBizClient = sharedpreferenes.getBoolean("PREF_USE_BIZ_NTRIPCLT", false);
        } else {
            useBizClient = false;
        }

        if (hasVrsc || hasBizClient) {
            String ntripHost = sharedpreferenes.getString("PREF_NTRIP_HOST", "").toLowerCase();
            SharedPreferences.Editor editor = sharedpreferenes.edit();
            int ntripType;
            // The VRSC flag wins over the business-client flag, and both win over the host name.
            // Otherwise the first host substring that matches picks the type, so a host containing
            // "gpsdata" gives 7. No match gives 0, and lowercasing the host makes the matching
            // case-insensitive.
            if (useVrsc) {
                ntripType = 2;
            } else if (useBizClient) {
                ntripType = 1;
            } else if (ntripHost.indexOf("rtk2go.com") != -1) {
                ntripType = 3;
            } else if (ntripHost.indexOf("docomo") != -1) {
                ntripType = 5;
            } else if (ntripHost.indexOf("gpsdata") != -1) {
                ntripType = 7;
            } else if (ntripHost.indexOf("terasat") != -1) {
                ntripType = 8;
            } else if (ntripHost.indexOf("jenoba") != -1) {
                ntripType = 6;
            } else {
                ntripType = 0;
            }

            editor.putString("PREF_NTRIP_CLIENT_HOST_TYPE", Integer.toString(ntripType));
            if (hasVrsc) {
                editor.remove("PREF_USE_VRSC");
            }

            if (hasBizClient) {
                editor.remove("PREF_USE_BIZ_NTRIPCLT");
            }

            editor.commit();
        }

        // Log type 4 becomes type 0, with the app message log switched on in its place.
        if (PrefsReader.readInt(sharedpreferenes, "PREF_LOG_TYPE", 0) == 4) {
            SharedPreferences.Editor editor = sharedpreferenes.edit();
            editor.putString("PREF_LOG_TYPE", Integer.toString(0));
            editor.putBoolean("PREF_DATA_SERVICE_MSGLOG_AND", true);
            editor.commit();
        }

        // A true old TCP flag maps to server type "1"; a false one only removes the key, leaving
        // any existing server type unchanged.
        if (sharedpreferenes.contains("PREF_DATA_SERVICE_USE_TCP")) {
            boolean useTcp = sharedpreferenes.getBoolean("PREF_DATA_SERVICE_USE_TCP", false);
            SharedPreferences.Editor editor = sharedpreferenes.edit();
            if (useTcp) {
                editor.putString("PREF_TCP_SRV_TYPE", "1");
            }

            editor.remove("PREF_DATA_SERVICE_USE_TCP");
            editor.commit();
        }

        // Same pattern for the NTRIP server: true sets host type "1", and either value removes the
        // old key.
        if (sharedpreferenes.contains("PREF_USE_BIZ_NTRIPSRV")) {
            boolean useBizServer = sharedpreferenes.getBoolean("PREF_USE_BIZ_NTRIPSRV", false);
            SharedPreferences.Editor editor = sharedpreferenes.edit();
            if (useBizServer) {
                editor.putString("PREF_NTRIP_SRV_HOST_TYPE", "1");
            }

            editor.remove("PREF_USE_BIZ_NTRIPSRV");
            editor.commit();
        }

        // The cast throws ClassCastException for a non-Activity context, which leaves activity
        // null. The geoid download therefore starts only when an Activity was passed in;
        // loadPreferences passes this.context with a null callback.
        Activity activity = null;
        try {
            activity = (Activity) appContext;
        } catch (Exception e) {
        }

        if (activity != null && sharedpreferenes.getBoolean("PREF_USE_JPN_GEOID", false) && !GeoidGrid.isInstalled(appContext)) {
            new GeoidDownloader().start2(appContext, geoidCallback);
        }

    }

    public static String getButtonSuffix(Context c) {
        SharedPreferences sharedpreferenes = PreferenceManager.getDefaultSharedPreferences(c);
        // Returns an empty string when BTN_SUFFIX is not stored.
        return PrefsReader.readString(sharedpreferenes, "BTN_SUFFIX", "");
    }

    /**
     * Names are tested before shorter names they contain, so "RWS.DCM" gives 927 before "RWS.DC"
     * or "RWS." can match, and "RZS.DC" gives 3224 before "RZS.D". Only the final test needs a
     * prefix: a name starting with "GW" gives 31. Anything else gives 0, which makes isMode(0)
     * true in applyFixRateLimits.
     */
    public static int receiverModelCode(String receiverModel) {
        if (receiverModel.indexOf("DROGGER-GPS") != -1) {
            return 1;
        } else if (receiverModel.indexOf("DG-PRO1RWS") != -1) {
            return 31;
        } else if (receiverModel.indexOf("RWS.DCM") != -1) {
            return 927;
        } else if (receiverModel.indexOf("RWS.DC") != -1) {
            return 415;
        } else if (receiverModel.indexOf("RWS.") != -1) {
            return 287;
        } else if (receiverModel.indexOf("RZS.DC") != -1) {
            return 3224;
        } else if (receiverModel.indexOf("RZS.D") != -1) {
            return 1176;
        } else if (receiverModel.indexOf("DG-PRO1RW") != -1) {
            return 39;
        } else if (receiverModel.indexOf("DG-PRO1S") != -1) {
            return 17;
        } else {
            return receiverModel.indexOf("GW") == 0 ? 31 : 0;
        }
    }

    /**
     * These predicates read PREF_RECEIVER_TYPE, not the paired Bluetooth name used by
     * receiverModelCode. Most of them demand a prefix (indexOf == 0), while receiverModelCode
     * accepts the name anywhere. Here only "DG-PRO1RWS" may appear anywhere.
     */
    public static boolean isRtkReceiverType(SharedPreferences sharedpreferenes) {
    	String receiverModel = PrefsReader.readString(sharedpreferenes, "PREF_RECEIVER_TYPE", "");
        return receiverModel.indexOf("DG-PRO1RWS") >= 0 || receiverModel.indexOf("GW") == 0 || receiverModel.indexOf("RWS.") == 0 || receiverModel.indexOf("RZS.D") == 0 || receiverModel.indexOf("RZS.DC") == 0;
    }

    public static boolean isRwsDcmReceiver(SharedPreferences sharedpreferenes) {
    	String receiverModel = PrefsReader.readString(sharedpreferenes, "PREF_RECEIVER_TYPE", "");
        // Prefix test, so RWS.DC and plain RWS. types give false.
        return receiverModel.indexOf("RWS.DCM") == 0;
    }

    public static boolean isDgPro1Receiver(SharedPreferences sharedpreferenes) {
    	String receiverModel = PrefsReader.readString(sharedpreferenes, "PREF_RECEIVER_TYPE", "");
        // True for any DG-PRO1 variant anywhere in the type, or for a GW, RWS. or RZS.D prefix.
        // RZS.DC also passes through the RZS.D prefix.
        return receiverModel.indexOf("DG-PRO1") >= 0 || receiverModel.indexOf("GW") == 0 || receiverModel.indexOf("RWS.") == 0 || receiverModel.indexOf("RZS.D") == 0;
    }

    public static boolean isRzsDReceiver(SharedPreferences sharedpreferenes) {
    	String receiverModel = PrefsReader.readString(sharedpreferenes, "PREF_RECEIVER_TYPE", "");
        // Also true for RZS.DC, since that string starts with RZS.D.
        return receiverModel.indexOf("RZS.D") == 0;
    }

    public static boolean isDgPro1RwReceiver(SharedPreferences sharedpreferenes) {
    	String receiverModel = PrefsReader.readString(sharedpreferenes, "PREF_RECEIVER_TYPE", "");
        // Narrower than isDgPro1Receiver: it needs the RW variant and leaves out the RZS types.
        return receiverModel.indexOf("DG-PRO1RW") >= 0 || receiverModel.indexOf("GW") == 0 || receiverModel.indexOf("RWS.") == 0;
    }

    public static boolean isRwsReceiver(SharedPreferences sharedpreferenes) {
        return PrefsReader.readString(sharedpreferenes, "PREF_RECEIVER_TYPE", "").indexOf("RWS.") == 0;
    }

    /**
     * The receivers that track QZSS L6 (CLAS and MADOCA): RZS.DC, the only type that adds the
     * 2048 model bit to RZS.D.
     */
    public static boolean isClasReceiver(SharedPreferences sharedpreferenes) {
        return PrefsReader.readString(sharedpreferenes, "PREF_RECEIVER_TYPE", "").indexOf("RZS.DC") == 0;
    }

    public static boolean isRwsDcReceiver(SharedPreferences sharedpreferenes) {
    	String receiverModel = PrefsReader.readString(sharedpreferenes, "PREF_RECEIVER_TYPE", "");
        // Also true for RWS.DCM, which starts with RWS.DC.
        return receiverModel.indexOf("RWS.DC") == 0;
    }

    public static boolean isDroggerOrRwsReceiver(SharedPreferences sharedpreferenes) {
        String receiverModel = PrefsReader.readString(sharedpreferenes, "PREF_RECEIVER_TYPE", "");
        // All four tests are prefix tests; "DG-PRO1RW" also covers DG-PRO1RWS.
        return receiverModel.indexOf("DROGGER-GPS") == 0 || receiverModel.indexOf("DG-PRO1RW") == 0 || receiverModel.indexOf("RWS.") == 0 || receiverModel.indexOf("DG-PRO1S") == 0;
    }

    public static int getMockProviderFlags(Context appContext) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
        // The default set {"1"} makes the result 1 when the key is absent. Each stored string is
        // parsed and ORed in, so {"1","16"} gives 17, which loadPreferences splits into logCount 1
        // and serviceMode 1.
        String[] def = new String[]{"1"};
        Object[] objArray = settings.getStringSet("PREF_USEED_MOCK_PROVIDER", new HashSet<>(Arrays.asList(def))).toArray();
        int sum = 0;

        for (int i = 0; i < objArray.length; ++i) {
            sum |= NumberParser.parseInt((String) objArray[i]);
        }

        return sum;
    }

    public static void setReceiverType(Context c, String receiverType) {
        SharedPreferences sharedpreferenes = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = sharedpreferenes.edit();
        // commit writes synchronously. The static predicates and the next loadPreferences see the
        // new type, but fields of existing instances are not refreshed here.
        editor.putString("PREF_RECEIVER_TYPE", receiverType);
        editor.commit();
    }

    // 各出力先のメッセージマスクを読み込み、受信機へ送る出力マスクを組み立てる
    public final void applyMessageSettings(SharedPreferences sharedpreferenes) {
        // Each PREF_MSGS_* key yields two masks. In the first mask the low 16 bits select messages
        // and the high bits select raw output; only the low 16 bits of the second mask are used,
        // packed into the upper half of outputMask. Example: btMsgs 0x30005 with btMsgsExt 0x2
        // contributes 0x20005 to outputMask and 0x3 to rawOutputMask.
        boolean isRtkReceiver = isRtkReceiverType(sharedpreferenes);
        this.messageFilter.btMsgs = PrefsReader.readFirstMask(sharedpreferenes, "PREF_MSGS_BT");
        this.messageFilter.btMsgsExt = PrefsReader.readSecondMask(sharedpreferenes, "PREF_MSGS_BT");
        // sasAuth adds bit 3 to the Bluetooth second mask right after it is read, so the bit
        // survives into outputMask wherever the Bluetooth masks are merged.
        if (this.sasAuth) {
            this.messageFilter.btMsgsExt |= 8;
        }

        this.messageFilter.tcpMsgs = PrefsReader.readFirstMask(sharedpreferenes, "PREF_MSGS_TCP");
        this.messageFilter.tcpMsgsExt = PrefsReader.readSecondMask(sharedpreferenes, "PREF_MSGS_TCP");
        this.messageFilter.sdMsgs = PrefsReader.readFirstMask(sharedpreferenes, "PREF_MSGS_SD");
        this.messageFilter.sdMsgsExt = PrefsReader.readSecondMask(sharedpreferenes, "PREF_MSGS_SD");
        this.messageFilter.serialMsgs = PrefsReader.readFirstMask(sharedpreferenes, "PREF_MSGS_SERIAL");
        this.messageFilter.serialMsgsExt = PrefsReader.readSecondMask(sharedpreferenes, "PREF_MSGS_SERIAL");
        // Only RTK receiver types keep TCP and serial output, so both mask pairs are zeroed for
        // other types.
        if (!isRtkReceiver) {
            this.messageFilter.tcpMsgs = 0;
            this.messageFilter.tcpMsgsExt = 0;
            this.messageFilter.serialMsgs = 0;
            this.messageFilter.serialMsgsExt = 0;
        }

        if (!this.serviceFlags.sdEnabled) {
            this.messageFilter.sdMsgs = 0;
            this.messageFilter.sdMsgsExt = 0;
        }

        // Each of the four log flags needs its log switch plus bits in the matching part of the
        // mask. The raw logs need bits above bit 15; the message logs need low-half bits in either
        // mask.
        this.messageFilter.appRawLog = this.messageFilter.btMsgs >> 16 > 0 && this.messageFilter.appLogEnabled;
        this.messageFilter.appMsgLog = ((this.messageFilter.btMsgs & 0xffff) > 0 || (this.messageFilter.btMsgsExt & 0xffff) > 0) && this.messageFilter.appLogEnabled;
        this.messageFilter.sdRawLog = this.messageFilter.sdMsgs >> 16 > 0 && this.messageFilter.sdLogEnabled;
        this.messageFilter.sdMsgLog = ((this.messageFilter.sdMsgs & 0xffff) > 0 || (this.messageFilter.sdMsgsExt & 0xffff) > 0) && this.messageFilter.sdLogEnabled;
        // All four output masks are rebuilt from zero on every call, so repeated calls never
        // accumulate stale bits; the source masks above are re-read from preferences for the same
        // reason.
        this.messageFilter.outputMask = 0;
        this.messageFilter.rawOutputMask = 0;
        this.messageFilter.serialOutputMask = 0;
        this.messageFilter.serialRawMask = 0;
        // Unless SD output is forced or logged, SD message bits are stripped before the SD masks
        // are merged below. Raw SD bits are stripped the same way, keeping only the low half.
        if (!this.messageFilter.sdOutputForced && !this.messageFilter.sdMsgLog) {
            this.messageFilter.sdMsgs &= ~0xffff;
            this.messageFilter.sdMsgsExt &= ~0xffff;
        }

        if (!this.messageFilter.sdRawForced && !this.messageFilter.sdRawLog) {
            this.messageFilter.sdMsgs &= 0xffff;
        }

        if (this.messageFilter.btOutputForced) {
            this.messageFilter.outputMask |= this.messageFilter.btMsgs & 0xffff | (this.messageFilter.btMsgsExt & 0xffff) << 16;
        }

        if (this.messageFilter.sdOutputForced) {
            this.messageFilter.outputMask |= this.messageFilter.sdMsgs & 0xffff | (this.messageFilter.sdMsgsExt & 0xffff) << 16;
        }

        // Forcing raw output adds raw bits 16 and 17 to the Bluetooth mask, or bits 16 to 18 for
        // SD, before that mask's raw half is merged. rawOutputMask therefore gains 0x3 or 0x7.
        if (this.messageFilter.btRawForced) {
            this.messageFilter.btMsgs |= 0x30000;
            this.messageFilter.rawOutputMask |= this.messageFilter.btMsgs >> 16 & 0xffff;
        }

        if (this.messageFilter.sdRawForced) {
            this.messageFilter.sdMsgs |= 0x70000;
            this.messageFilter.rawOutputMask |= this.messageFilter.sdMsgs >> 16 & 0xffff;
        }

        // Any app-side consumer (TCP to the app, USB or the app log) needs the Bluetooth set on
        // the main output.
        if (this.messageFilter.tcpAppEnabled || this.messageFilter.usbEnabled || this.messageFilter.appLogEnabled) {
            this.messageFilter.outputMask |= this.messageFilter.btMsgs & 0xffff | (this.messageFilter.btMsgsExt & 0xffff) << 16;
            this.messageFilter.rawOutputMask |= this.messageFilter.btMsgs >> 16 & 0xffff;
        }

        // With a TCP server, the TCP masks are used when usbDataService is set and the Bluetooth
        // masks otherwise. Without a server, only the first TCP mask is cleared.
        if (this.messageFilter.tcpServerType > 0) {
            if (this.usbDataService) {
                this.messageFilter.outputMask |= this.messageFilter.tcpMsgs & 0xffff | (this.messageFilter.tcpMsgsExt & 0xffff) << 16;
                this.messageFilter.rawOutputMask |= this.messageFilter.tcpMsgs >> 16 & 0xffff;
            } else {
                this.messageFilter.outputMask |= this.messageFilter.btMsgs & 0xffff | (this.messageFilter.btMsgsExt & 0xffff) << 16;
                this.messageFilter.rawOutputMask |= this.messageFilter.btMsgs >> 16 & 0xffff;
            }
        } else {
            this.messageFilter.tcpMsgs = 0;
        }

        // The SD masks are merged unconditionally; the stripping above has already decided what is
        // left in them.
        this.messageFilter.outputMask |= this.messageFilter.sdMsgs & 0xffff | (this.messageFilter.sdMsgsExt & 0xffff) << 16;
        this.messageFilter.rawOutputMask |= this.messageFilter.sdMsgs >> 16 & 0xffff;
        // USB ext output: RWS. and RZS.D types merge serial into the main masks and set
        // rwsGlonassOnly. Other RTK types keep separate serial masks and set rwsGpsOnly, which
        // updateOutputFlags needs to fill the serial rates.
        if (this.messageFilter.usbExtEnabled) {
            this.rwsGpsOnly = false;
            this.rwsGlonassOnly = false;
            if (isRwsReceiver(sharedpreferenes) || isRzsDReceiver(sharedpreferenes)) {
                this.messageFilter.outputMask |= this.messageFilter.serialMsgs & 0xffff | (this.messageFilter.serialMsgsExt & 0xffff) << 16;
                this.messageFilter.rawOutputMask |= this.messageFilter.serialMsgs >> 16 & 0xffff;
                this.rwsGlonassOnly = true;
            } else if (isRtkReceiver) {
                this.rwsGpsOnly = true;
                this.messageFilter.serialOutputMask = this.messageFilter.serialMsgs & 0xffff | (this.messageFilter.serialMsgsExt & 0xffff) << 16;
                this.messageFilter.serialRawMask = this.messageFilter.serialMsgs >> 16 & 0xffff;
            }
        } else {
            this.messageFilter.serialMsgs = 0;
        }

        // Bit 0 is forced on for extended NMEA on non-RZS receivers. On RZS it is set only when
        // bit 13 (0x2000) is already in outputMask.
        if (this.nmeaSettings.extendedFormat && !this.rzsDevice) {
            this.messageFilter.btMsgs |= 1;
            this.messageFilter.outputMask |= 1;
        }

        if (this.rzsDevice && (this.messageFilter.outputMask & 0x2000) > 0) {
            this.messageFilter.outputMask |= 1;
        }

    }

    public final void setFlagsAndApply(boolean on, boolean sd, boolean nmea) {
        // sd chooses which forced flag receives on: SD output when true, Bluetooth output when
        // false.
        if (sd) {
            this.messageFilter.sdOutputForced = on;
        } else {
            this.messageFilter.btOutputForced = on;
        }

        // applyMessageSettings rebuilds btMsgs and outputMask from preferences, so the NMEA bits 0
        // and 12 must be added after it or they would be lost. updateOutputFlags then turns the
        // final mask into rates. This needs a non-null context.
        SharedPreferences sharedpreferenes = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.applyMessageSettings(sharedpreferenes);
        if (nmea) {
            this.messageFilter.btMsgs |= 0x1001;
            this.messageFilter.outputMask |= 0x1001;
        }

        this.updateOutputFlags();
    }

    // 出力マスクから各メッセージの出力レートを決める
    public final void updateOutputFlags() {
        this.serviceFlags.modeBits = 0;
        // modeBits packs four hasFlag tests. Flag 256 maps to bit value 4 and flag 512 maps to 2.
        this.serviceFlags.modeBits = (short) ((this.messageFilter.hasFlag(128) ? 1 : 0) | this.serviceFlags.modeBits);
        this.serviceFlags.modeBits = (short) ((this.messageFilter.hasFlag(256) ? 4 : 0) | this.serviceFlags.modeBits);
        this.serviceFlags.modeBits = (short) ((this.messageFilter.hasFlag(512) ? 2 : 0) | this.serviceFlags.modeBits);
        this.serviceFlags.modeBits = (short) ((this.messageFilter.hasFlag(1024) ? 8 : 0) | this.serviceFlags.modeBits);

        // Each rate starts at 1 or -1 and is zeroed when its outputMask bit is clear, so every
        // field ends at 0 or its default. Example: outputMask 0x10009 leaves rateBit0 at 1,
        // rateBit3 at -1 and rateBit16 at -1, and zeroes the rest.
        this.messageFilter.rateBit0 = 1;
        this.messageFilter.rateBit1 = 1;
        this.messageFilter.rateBit2 = 1;
        this.messageFilter.rateBit3 = -1;
        this.messageFilter.rateBit4 = -1;
        this.messageFilter.rateBit5 = 1;
        this.messageFilter.rateBit6 = 1;
        this.messageFilter.rateBit16 = -1;
        this.messageFilter.rateBit17 = -1;
        int outputMask = this.messageFilter.outputMask;
        if ((outputMask & 1) == 0) {
            this.messageFilter.rateBit0 = 0;
        }

        if ((outputMask & 2) == 0) {
            this.messageFilter.rateBit1 = 0;
        }

        if ((outputMask & 4) == 0) {
            this.messageFilter.rateBit2 = 0;
        }

        if ((outputMask & 8) == 0) {
            this.messageFilter.rateBit3 = 0;
        }

        if ((outputMask & 0x10) == 0) {
            this.messageFilter.rateBit4 = 0;
        }

        if ((outputMask & 0x20) == 0) {
            this.messageFilter.rateBit5 = 0;
        }

        if ((outputMask & 0x40) == 0) {
            this.messageFilter.rateBit6 = 0;
        }

        if ((outputMask & 0x10000) == 0) {
            this.messageFilter.rateBit16 = 0;
        }

        if ((outputMask & 0x20000) == 0) {
            this.messageFilter.rateBit17 = 0;
        }

        // Serial rates follow the same pattern from serialOutputMask. They are all zero unless
        // applyMessageSettings set rwsGpsOnly.
        if (this.rwsGpsOnly) {
            this.messageFilter.serialRateBit0 = 1;
            this.messageFilter.serialRateBit2 = 1;
            this.messageFilter.serialRateBit3 = -1;
            this.messageFilter.serialRateBit4 = -1;
            this.messageFilter.serialRateBit5 = 1;
            this.messageFilter.serialRateBit1 = 1;
            this.messageFilter.serialRateBit6 = 1;
            this.messageFilter.serialRateBit16 = -1;
            this.messageFilter.serialRateBit17 = -1;
            int serialMask = this.messageFilter.serialOutputMask;
            if ((serialMask & 1) == 0) {
                this.messageFilter.serialRateBit0 = 0;
            }

            if ((serialMask & 2) == 0) {
                this.messageFilter.serialRateBit1 = 0;
            }

            if ((serialMask & 4) == 0) {
                this.messageFilter.serialRateBit2 = 0;
            }

            if ((serialMask & 8) == 0) {
                this.messageFilter.serialRateBit3 = 0;
            }

            if ((serialMask & 0x10) == 0) {
                this.messageFilter.serialRateBit4 = 0;
            }

            if ((serialMask & 0x20) == 0) {
                this.messageFilter.serialRateBit5 = 0;
            }

            if ((serialMask & 0x40) == 0) {
                this.messageFilter.serialRateBit6 = 0;
            }

            if ((serialMask & 0x10000) == 0) {
                this.messageFilter.serialRateBit16 = 0;
            }

            if ((serialMask & 0x20000) == 0) {
                this.messageFilter.serialRateBit17 = 0;
            }
        } else {
            this.messageFilter.serialRateBit0 = 0;
            this.messageFilter.serialRateBit2 = 0;
            this.messageFilter.serialRateBit3 = 0;
            this.messageFilter.serialRateBit4 = 0;
            this.messageFilter.serialRateBit5 = 0;
            this.messageFilter.serialRateBit1 = 0;
            this.messageFilter.serialRateBit6 = 0;
            this.messageFilter.serialRateBit16 = 0;
            this.messageFilter.serialRateBit17 = 0;
        }

        this.messageFilter.rateBit12 = (byte) ((outputMask & 0x1000) != 0 ? 1 : 0);
        int rawMask = this.messageFilter.rawOutputMask;
        // rawRateBit0 is 0 only when raw bits 0 and 16 are both clear and the device is RZS or
        // rtcmVersion is 0. Any other receiver keeps it at 1 whatever the mask.
        this.messageFilter.rawRateBit0 = (byte) ((rawMask & 0x10001) == 0 && (this.rzsDevice || this.receiverState.rtcmVersion == 0) ? 0 : 1);
        this.messageFilter.rawRateBit1 = (byte) ((rawMask & 0x10002) != 0 ? 1 : 0);
        this.messageFilter.rawRateBit4 = (byte) ((rawMask & 0x10010) == 0 ? 0 : 1);
        this.messageFilter.rawRateBit5 = (byte) ((rawMask & 0x10020) == 0 ? 0 : 1);
        // Client host mode forces raw output on, overriding the mask-derived rawRateBit1.
        if (this.receiverState.isClientHostMode) {
            this.messageFilter.rawOutputRate = -1;
            this.messageFilter.rawRateBit1 = 1;
        }

        int interval;
        // epochCode chooses the rover's 1005 interval: 1 gives -1, 5 gives -5, and any other value
        // gives -2. Non-rovers get 0.
        if (this.receiverState.isRover()) {
            if (this.receiverState.epochCode == 1) {
                interval = -1;
            } else if (this.receiverState.epochCode == 5) {
                interval = -5;
            } else {
                interval = -2;
            }
        } else {
            interval = 0;
        }

        this.messageFilter.rtcm1005Rate = (byte) interval;
        // A rover chooses MSM4 or MSM7 by useMsm7Out; a survey station chooses by rtkDgMode,
        // taking MSM7 when it is set. The chosen type gets 1 for a survey and -1 otherwise, and
        // the other type gets 0.
        boolean isMsm4 = this.receiverState.isRover() && !this.receiverState.useMsm7Out || this.receiverState.isSurvey() && !this.rtkDgMode;
        boolean isMsm7 = this.receiverState.isRover() && this.receiverState.useMsm7Out || this.receiverState.isSurvey() && this.rtkDgMode;
        this.messageFilter.msm4Rate = (byte) (isMsm4 ? (this.receiverState.isSurvey() ? 1 : -1) : 0);
        this.messageFilter.msm7Rate = (byte) (isMsm7 ? (this.receiverState.isSurvey() ? 1 : -1) : 0);
        // Same epoch mapping as for 1005, but GLONASS must also be enabled.
        if (this.receiverState.isRover() && this.glonassEnabled) {
            if (this.receiverState.epochCode == 1) {
                interval = -1;
            } else if (this.receiverState.epochCode == 5) {
                interval = -5;
            } else {
                interval = -2;
            }
        } else {
            interval = 0;
        }

        this.messageFilter.glonassEpochRate = (byte) interval;
        // The survey-only rates are 1 only for a non-rover in survey mode; surveyMsm4Rate
        // additionally needs rtkDgMode off.
        this.messageFilter.surveyRate = (byte) (!this.receiverState.isRover() && this.receiverState.isSurvey() ? 1 : 0);
        this.messageFilter.surveyMsm4Rate = (byte) (!this.receiverState.isRover() && this.receiverState.isSurvey() && !this.rtkDgMode ? 1 : 0);
        // modeRate ends at -1 for a survey, 1 for static, 0 when NTRIP is off, and stays -1 when
        // NTRIP is on.
        interval = -1;
        if (!this.receiverState.isSurvey()) {
            if (this.receiverState.isStatic()) {
                interval = 1;
            } else if (!this.receiverState.isNtripOn()) {
                interval = 0;
            }
        }

        this.messageFilter.modeRate = (byte) interval;
        // Survey mode clears beidouGeoEnabled in the settings themselves, and it stays cleared
        // until preferences are loaded again.
        if (this.receiverState.isSurvey()) {
            this.beidouGeoEnabled = false;
        }

        // Data-service bits are collected in flags and later shifted 16 places into btMsgs. Rover
        // service bit 8 without Wi-Fi serving, or bit 0x10, gives 0x14000. NTRIP client host mode
        // without Wi-Fi serving adds 0x10402, and NTRIP over Wi-Fi adds 0x1000b.
        int flags = 0;
        if ((this.serviceMask & 8) != 0 && !this.serviceFlags.srvOnWifi || (this.serviceMask & 0x10) != 0) {
            flags = 81920;
        }

        if (this.receiverState.isNtripOn() && !this.serviceFlags.srvOnWifi && this.receiverState.isClientHostMode) {
            flags |= 0x10402;
        }

        if (this.ntripSrvOnWifi) {
            flags |= 0x1000b;
            // With NTRIP over Wi-Fi, each destination whose raw bits 16 and 17 are both set also
            // gets bit 19 (0x80000).
            if ((this.messageFilter.sdMsgs & 0x30000) == 0x30000) {
                this.messageFilter.sdMsgs |= 0x80000;
            }

            if ((this.messageFilter.tcpMsgs & 0x30000) == 0x30000) {
                this.messageFilter.tcpMsgs |= 0x80000;
            }

            if ((this.messageFilter.serialMsgs & 0x30000) == 0x30000) {
                this.messageFilter.serialMsgs |= 0x80000;
            }
        }

        // Bit 0 is forced into btMsgs on every call except on RZS devices.
        this.messageFilter.btMsgs |= (this.rzsDevice ? 0 : 1) | flags << 16;
        // mirrorFlags copies both TCP masks onto the serial masks after all edits above, including
        // the bit 19 addition.
        if (this.serviceFlags.mirrorFlags) {
            this.messageFilter.serialMsgs = this.messageFilter.tcpMsgs;
            this.messageFilter.serialMsgsExt = this.messageFilter.tcpMsgsExt;
        }

    }

    // 受信機の種類と使用する衛星システムの数に応じて測位レートの下限を決める
    public final void applyFixRateLimits() {
        // A moving-base role without bit 0x40 turns off Wi-Fi serving and both TCP server types.
        // Client host mode with Wi-Fi serving turns off the TCP types.
        int extraFlags = this.receiverState.movingBaseRole;
        if (extraFlags != 0 && (extraFlags & 0x40) == 0) {
            this.serviceFlags.srvOnWifi = false;
            this.serviceFlags.tcpSrvTypeOne = false;
            this.serviceFlags.tcpSrvTypeTwo = false;
        }

        if (this.receiverState.isClientHostMode && this.serviceFlags.srvOnWifi) {
            this.serviceFlags.tcpSrvTypeOne = false;
            this.serviceFlags.tcpSrvTypeTwo = false;
        }

        // Counts GPS, GLONASS, BeiDou and Galileo only; QZSS, SBAS and IMES are not counted. GPS,
        // Galileo and BeiDou give 3, and the floors below rise with this count.
        int satSystems = this.gpsEnabled ? 1 : 0;
        if (this.glonassEnabled) {
            ++satSystems;
        }

        if (this.beidouEnabled) {
            ++satSystems;
        }

        if (this.galileoEnabled) {
            ++satSystems;
        }

        // The model code drives the mode booleans. Code 0 clears them, and codes with bits 1, 2
        // and 4 all set (31, 39, 287, 415, 927) set rtkMode. Codes with bit 1024 (1176, 3224) set
        // rzsDevice. Code 1 clears rtkMode and ublxM8p and floors the rate at 55, or at 100 with
        // more than one system.
        if (this.isMode(0)) {
            this.factoryMode = false;
            this.receiverState.mode = 0;
            this.rtkMode = false;
            this.ublxM8p = false;
            this.rzsDevice = false;
        } else {
            if (this.hasModeFlag(7)) {
                this.factoryMode = false;
                this.rtkMode = true;
                this.ublxM8p = false;
                this.fixTypeFlag = 1;
                this.baudRate = 115200;
            }

            if (this.hasModeFlag(1024)) {
                this.factoryMode = false;
                this.rtkMode = false;
                this.ublxM8p = false;
                this.rzsDevice = true;
                this.fixTypeFlag = 1;
                this.baudRate = 115200;
            }

            if (this.isMode(3)) {
                this.rtkMode = false;
                this.ublxM8p = true;
                this.fixTypeFlag = 1;
                this.baudRate = 115200;
                this.factoryMode = false;
                this.receiverState.mode = 0;
            }

            if (this.isMode(1)) {
                this.rtkMode = false;
                this.ublxM8p = false;
                this.fixTypeFlag = 1;
                this.baudRate = 115200;
                if (satSystems > 1 && this.measureRate < 100) {
                    this.measureRate = 100;
                }

                if (this.measureRate < 55) {
                    this.measureRate = 55;
                }

                this.receiverState.mode = 0;
            }
        }

        // cRate holds the rate from before the mode branch above. The four-system RTK test and the
        // RZS rounding read it rather than the current measureRate.
        int cRate = this.measureRate;
        // RTK floors by system count are 4 → 100, 3 → 84, 2 → 50, and 40 for any count. With
        // highRateMode they rise to 111, 100 and 63. Example: 3 systems at 60 becomes 84, or 100
        // with highRateMode.
        if (this.rtkMode) {
            this.imesEnabled = false;
            this.factoryMode = false;
            if (satSystems == 4 && cRate < 100) {
                this.measureRate = 100;
            }

            if (satSystems == 3 && this.measureRate < 84) {
                this.measureRate = 84;
            }

            if (satSystems == 2 && this.measureRate < 50) {
                this.measureRate = 50;
            }

            if (this.measureRate < 40) {
                this.measureRate = 40;
            }

            if (this.highRateMode) {
                if (satSystems == 4 && this.measureRate < 111) {
                    this.measureRate = 111;
                }

                if (satSystems == 3 && this.measureRate < 100) {
                    this.measureRate = 100;
                }

                if (satSystems == 2 && this.measureRate < 63) {
                    this.measureRate = 63;
                }
            }
        } else if (this.rzsDevice) {
            this.imesEnabled = false;
            this.factoryMode = false;
            // 対応しているレートに切り上げる
            if (cRate < 10) {
                // Example: 30 becomes 40 and 150 becomes 200; values above 1000 are left
                // unchanged.
                this.measureRate = 10;
            } else if (cRate <= 20) {
                this.measureRate = 20;
            } else if (cRate <= 40) {
                this.measureRate = 40;
            } else if (cRate <= 50) {
                this.measureRate = 50;
            } else if (cRate <= 100) {
                this.measureRate = 100;
            } else if (cRate <= 200) {
                this.measureRate = 200;
            } else if (cRate <= 500) {
                this.measureRate = 500;
            } else if (cRate <= 1000) {
                this.measureRate = 1000;
            }
        } else if (this.ublxM8p) {
            // ublxM8p turns off SBAS, IMES, Galileo and gnssGpsFlag in the settings and floors the
            // rate at 200.
            this.sbasEnabled = false;
            this.imesEnabled = false;
            this.galileoEnabled = false;
            this.gnssGpsFlag = false;
            if (cRate < 200) {
                this.measureRate = 200;
            }
        } else {
            // With no receiver family selected the receiver mode is reset to 0, so the block below
            // runs only when serviceFlags.rtkEnabled is set.
            this.receiverState.mode = 0;
        }

        // A rover is pinned to 1000 with logCount 0. A non-RZS base gets floors by system count: 4
        // → 125, 3 → 100, 2 → 67, and 50 for more than one. highRateMode raises these, and a
        // three-system set with BeiDou then needs 111 instead of 100.
        if (this.receiverState.mode > 0 || this.serviceFlags.rtkEnabled) {
            if (this.receiverState.isRover()) {
                this.logCount = 0;
                this.imesEnabled = false;
                this.measureRate = 1000;
            } else if (!this.rzsDevice) {
                if (satSystems == 4 && this.measureRate < 125) {
                    this.measureRate = 125;
                }

                if (satSystems == 3 && this.measureRate < 100) {
                    this.measureRate = 100;
                }

                if (satSystems == 2 && this.measureRate < 67) {
                    this.measureRate = 67;
                }

                if (satSystems > 1 && this.measureRate < 50) {
                    this.measureRate = 50;
                }

                if (this.highRateMode) {
                    if (satSystems == 4 && this.measureRate < 142) {
                        this.measureRate = 142;
                    }

                    if (satSystems == 3 && this.measureRate < 100 && !this.beidouEnabled) {
                        this.measureRate = 100;
                    }

                    if (satSystems == 3 && this.measureRate < 111 && this.beidouEnabled) {
                        this.measureRate = 111;
                    }

                    if (satSystems == 2 && this.measureRate < 77) {
                        this.measureRate = 77;
                    }
                }
            }

            // roverRate is written only inside this block; otherwise it keeps its previous value.
            this.messageFilter.roverRate = (byte) (this.receiverState.isRover() ? -1 : 1);
        }

        // Moving-base floors. With highRateMode the tests form an else-if chain, so at most one
        // applies: 4 or more systems → 200, else BeiDou on → 143, else 3 → 125, else 1 or 2 → 100.
        // Example: 3 systems with BeiDou at 100 becomes 143. Without highRateMode, 3 or 4 systems
        // → 200, 2 → 125, 1 → 100.
        if (this.receiverState.movingBaseRole > 0) {
            if (this.highRateMode) {
                if (satSystems >= 4 && this.measureRate < 200) {
                    this.measureRate = 200;
                } else if (this.beidouEnabled && this.measureRate < 143) {
                    this.measureRate = 143;
                } else if (satSystems == 3 && this.measureRate < 125) {
                    this.measureRate = 125;
                } else if ((satSystems == 1 || satSystems == 2) && this.measureRate < 100) {
                    this.measureRate = 100;
                }
            } else {
                if ((satSystems == 4 || satSystems == 3) && this.measureRate < 200) {
                    this.measureRate = 200;
                }

                if (satSystems == 2 && this.measureRate < 125) {
                    this.measureRate = 125;
                }

                if (satSystems == 1 && this.measureRate < 100) {
                    this.measureRate = 100;
                }
            }
        }

        // NTRIP over Wi-Fi replaces every floor above with 1000, which is why this step comes
        // last.
        if (this.ntripSrvOnWifi) {
            this.measureRate = 1000;
        }

    }

    /**
     * The assistance data files (UBX MGA messages) in the app's "assist" folder, sent to the receiver
     * after it is configured; none while assisted GNSS is off.
     */
    public final File[] firmwareFiles() {
        // listFiles returns null when the folder is missing or unreadable. That case, like
        // assisted GNSS being off, yields an empty array, so callers can loop without a null
        // check. A non-null context is needed while assistedGnss is on.
        File[] files = this.assistedGnss ? new File(this.context.getFilesDir(), "assist").listFiles() : null;
        return files != null ? files : new File[0];
    }

    public final String gnssSystemList() {
        // GPS and QZSS are listed whenever assisted GNSS is on. GLONASS and Galileo on with BeiDou
        // off gives "gps,qzss,glo,gal"; assisted GNSS off gives an empty string.
        if (this.assistedGnss) {
            String list = this.glonassEnabled ? "gps,qzss,glo" : "gps,qzss";
            if (this.galileoEnabled) {
                list = list + ",gal";
            }

            return this.beidouEnabled ? list + ",bds" : list;
        }

        return "";
    }

    public final NtripMountInfo createNtripMountInfo() {
        // Every field first gets a default. Host, mountpoint, version, message set, GNSS list,
        // NTRIP version and position fields are then overwritten from the current state.
        NtripMountInfo modules = new NtripMountInfo();
        modules.host = "";
        modules.mountpoint = "";
        modules.rtcmVersion = "RTCM 3.3";
        modules.messageSet = "1005(10)";
        modules.ntripVersion = "";
        modules.gnssList = "";
        modules.country = Locale.getDefault().getISO3Country();
        modules.latPos = "";
        modules.lonPos = "";
        modules.userName = "";
        modules.password = "";
        modules.agent = "sNTRIP";
        modules.authType = "none";
        modules.nmeaSend = "N";
        modules.useTls = "N";
        modules.extra = "";
        modules.posInfo = "";
        int rtcmVersion = this.receiverState.rtcmVersion;
        // rtcmVersion 1 → "RTCM 3.1", 2 → "RTCM 3.2", and 0 → "RTCM 3.2" on RZS or "RTCM 3.3"
        // otherwise. Other values keep the default "RTCM 3.3".
        if (rtcmVersion == 1) {
            modules.rtcmVersion = "RTCM 3.1";
        } else if (rtcmVersion == 2) {
            modules.rtcmVersion = "RTCM 3.2";
        } else if (rtcmVersion == 0) {
            modules.rtcmVersion = this.rzsDevice ? "RTCM 3.2" : "RTCM 3.3";
        }

        modules.host = this.receiverState.ntripServerHost;
        modules.mountpoint = this.receiverState.ntripServerMountpoint;
        // The receiver is told to send MSM7 (xx7) when useMsm7Out is set (updateOutputFlags), so the
        // table must list xx7 then: msm7 below is true when MSM4 (xx4) is sent.
        boolean msm7 = !this.receiverState.useMsm7Out;
        // epochCode 1 gives "(1)", 5 gives "(5)", and others "(10)". The suffix is shared by 1005,
        // 1008 and 1230.
        String epocSuffix = "(10)";
        if (this.receiverState.epochCode == 1) {
            epocSuffix = "(1)";
        } else if (this.receiverState.epochCode == 5) {
            epocSuffix = "(5)";
        }

        String messageSet = "1005" + epocSuffix;
        if (this.receiverState.rtcm1008Out) {
            messageSet = messageSet + ",1008" + epocSuffix;
        }

        // Version 1 lists only the older observables: 1004 for GPS and 1012 for GLONASS.
        if (rtcmVersion == 1) {
            if (this.gpsEnabled) {
                messageSet = messageSet + ",1004(1)";
            }

            if (this.glonassEnabled) {
                messageSet = messageSet + ",1012(1)";
            }
        } else {
            int viewMsgNum;
            if (this.gpsEnabled) {
                // RZS or version 2 uses the numbers ending in 5; others use the 4 or 7 form chosen
                // by msm7. QZSS 1115 is added only for RZS or version 2, because for the others
                // qzssMsg ends empty. Example: version 0, non-RZS, useMsm7Out false, epochCode 1,
                // with GPS, Galileo and GLONASS gives "1005(1),1074(1),1094(1),1084(1),1230(1)".
                viewMsgNum = this.rzsDevice || rtcmVersion == 2 ? 1075 : (msm7 ? 1074 : 1077);
                messageSet = messageSet + "," + viewMsgNum + "(1)";
            }

            if (this.gnssGpsFlag) {
                String qzssMsg = ",1115(1)";
                if (!this.rzsDevice && rtcmVersion != 2) {
                    if (this.rzsDevice) {
                        if (!msm7) {
                            qzssMsg = ",1117(1)";
                        }
                    } else {
                        qzssMsg = "";
                    }
                }
                messageSet = messageSet + qzssMsg;
            }

            if (this.beidouEnabled) {
                viewMsgNum = !this.rzsDevice && rtcmVersion != 2 ? (msm7 ? 1124 : 1127) : 1125;
                messageSet = messageSet + "," + viewMsgNum + "(1)";
            }

            if (this.galileoEnabled) {
                viewMsgNum = !this.rzsDevice && rtcmVersion != 2 ? (msm7 ? 1094 : 1097) : 1095;
                messageSet = messageSet + "," + viewMsgNum + "(1)";
            }

            if (this.glonassEnabled) {
                viewMsgNum = !this.rzsDevice && rtcmVersion != 2 ? (msm7 ? 1084 : 1087) : 1085;
                messageSet = messageSet + "," + viewMsgNum + "(1)" + ",1230" + epocSuffix;
            }
        }

        modules.messageSet = messageSet;
        // gnssChennels is 31 for version 1, 32 for RZS or version 2, and 33 otherwise. QZS is
        // listed only for 32, and BDS and GAL are left out for 31.
        int gnssChennels;
        if (this.receiverState.rtcmVersion == 1) {
            gnssChennels = 31;
        } else if (this.rzsDevice || this.receiverState.rtcmVersion == 2) {
            gnssChennels = 32;
        } else {
            gnssChennels = 33;
        }

        String gnssList = "";
        if (this.gpsEnabled) {
            gnssList = "GPS+";
        }

        if (gnssChennels == 32 && this.gnssGpsFlag) {
            gnssList = gnssList + "QZS+";
        }

        if (gnssChennels != 31 && this.beidouEnabled) {
            gnssList = gnssList + "BDS+";
        }

        if (gnssChennels != 31 && this.galileoEnabled) {
            gnssList = gnssList + "GAL+";
        }

        if (this.glonassEnabled) {
            gnssList = gnssList + "GLO";
        }

        // Every entry except GLO ends with '+', so a trailing '+' is cut. Version 2 with GPS, QZSS
        // and Galileo gives "GPS+QZS+GAL".
        if (gnssList.substring(gnssList.length() - 1).equals("+")) {
            gnssList = gnssList.substring(0, gnssList.length() - 1);
        }

        modules.gnssList = gnssList;
        // NTRIP version "2" is given only to RTK or RZS receivers.
        modules.ntripVersion = !this.rtkMode && !this.rzsDevice ? "1" : "2";
        // Locale.US keeps a decimal point whatever the device locale; 35.681236 becomes "35.68".
        modules.latPos = String.format(Locale.US, "%.2f", Double.valueOf(this.receiverState.tmodeLat));
        modules.lonPos = String.format(Locale.US, "%.2f", Double.valueOf(this.receiverState.tmodeLon));
        // tmodePosInfo 2 names a JGD datum chosen by GeoidGrid.geoidVersion, with 240 or above
        // giving JGD2024_B. 3 takes Waypoint.datumName(), 1 gives Current, and anything else gives
        // Unspecified.
        modules.posInfo = "posInfo:" + (this.receiverState.tmodePosInfo == 2 ? (GeoidGrid.geoidVersion >= 240 ? "JGD2024_B" : "JGD2011_B") : (this.receiverState.tmodePosInfo == 3 ? Waypoint.datumName() : (this.receiverState.tmodePosInfo == 1 ? "Current" : "Unspecified")));
        return modules;
    }

    /**
     * The base value is 5. Outside NTRIP on Wi-Fi it is 6 when the station's position is a
     * waypoint (stationPosInfo 2), stays 5 when surveyed (1), and is 7 for any other. Converting
     * semidyna to JGD2011 clears bit 2, so 5, 6 and 7 become 1, 2 and 3.
     */
    public final int navDeviceModes() {
        byte modeFlags = 5;
        if (!this.ntripSrvOnWifi) {
            if (this.receiverState.stationPosInfo == 2) {
                modeFlags = 6;
            } else if (this.receiverState.stationPosInfo != 1) {
                modeFlags = 7;
            }
        }

        if (this.semidynaToJgd2011) {
            modeFlags = (byte) (modeFlags & ~4);
        }

        return modeFlags;
    }

    /** navDeviceModes under the name the session uses. */
    public final int getCorrectionMode() { return navDeviceModes(); }

    /** navDeviceModes under the name the survey dialog uses. */
    public final int getNavMode() { return navDeviceModes(); }

    public final boolean isSendingRawData() {
        // Needs an active role (NTRIP on, a moving base, or RTK enabled) and NTRIP not on Wi-Fi.
        // It also needs a model code with bits 1, 2 and 4 all set, such as 31 or 39 but not 17 or
        // 1176.
        return (this.receiverState.isNtripOn() || this.receiverState.movingBaseRole != 0 || this.serviceFlags.rtkEnabled) && this.hasModeFlag(7) && !this.ntripSrvOnWifi;
    }

    public final boolean hasLogOutput() {
        // Tests the raw half of btMsgs against 0x10032, and also needs app raw logging or forced
        // Bluetooth raw output. buildFlagMask uses the result to set bit 16.
        return (this.messageFilter.btMsgs >> 16 & 0x10032) > 0 && (this.messageFilter.appRawLog || this.messageFilter.btRawForced);
    }

    public final boolean isMode(int mode) {
        // Exact match on the whole model code, unlike hasModeFlag.
        return this.receiverModel == mode;
    }

    public final boolean hasModeFlag(int mask) {
        // True only when every bit of mask is set: 39 passes mask 7 because 39 & 7 = 7, while 17
        // fails it because 17 & 7 = 1.
        return (this.receiverModel & mask) == mask;
    }

    public final void loadPreferences() {
        // Needs a non-null context. Migration runs first so the reads below see converted keys,
        // and the Bluetooth name is read before receiverModel is derived from it.
        Context appContext = this.context;
        migratePreferences(appContext, (GeoidCallback) null);
        SharedPreferences sharedpreferenes = PreferenceManager.getDefaultSharedPreferences(appContext);
        this.loadBluetoothPairing();
        this.receiverModel = receiverModelCode(this.bluetoothPairedName);
        // Splits the mock-provider sum: bits 0 to 3 go to logCount, and bits 4 to 6 become
        // serviceMode bits 0 to 2.
        int mockFlags = getMockProviderFlags(appContext);
        this.logCount = mockFlags & 15;
        this.serviceMode = (mockFlags & 16) > 0 ? 1 : 0;
        this.serviceMode |= (mockFlags & 32) > 0 ? 2 : 0;
        this.serviceMode |= (mockFlags & 64) > 0 ? 4 : 0;
        this.usbDataService = isRwsReceiver(sharedpreferenes) || isRzsDReceiver(sharedpreferenes) || PrefsReader.readBoolean(sharedpreferenes, "FIRM_DATA_SERVICE_NEW_FIRM", false);
        this.rateDivisor = this.receiverModel == 0 ? 1 : 2;
        String recvtype = PrefsReader.readString(PreferenceManager.getDefaultSharedPreferences(appContext), "PREF_RECEIVER_TYPE", "");
        // rtkMode and rzsDevice come from PREF_RECEIVER_TYPE prefixes here; applyFixRateLimits may
        // change them again from the model code.
        this.rtkMode = recvtype != null && (recvtype.indexOf("DG-PRO1RW") == 0 || recvtype.indexOf("RWS.") == 0);
        this.ublxM8p = PrefsReader.readBoolean(PreferenceManager.getDefaultSharedPreferences(appContext), "PREF_U_BLOX_M8P", false);
        PrefsReader.readBoolean(PreferenceManager.getDefaultSharedPreferences(appContext), "PREF_U_BLOX_M9N", false);
        recvtype = PrefsReader.readString(PreferenceManager.getDefaultSharedPreferences(appContext), "PREF_RECEIVER_TYPE", "");
        this.rzsDevice = recvtype != null && recvtype.indexOf("RZS.D") == 0;
        recvtype = PrefsReader.readString(PreferenceManager.getDefaultSharedPreferences(appContext), "PREF_RECEIVER_TYPE", "");
        boolean rzsDcDevice = recvtype != null && recvtype.indexOf("RZS.DC") == 0;
        this.serviceFlags.rzsDcMode = rzsDcDevice;
        this.messageFilter.enabled = PrefsReader.readBoolean(sharedpreferenes, "PREF_FREE_RAWRATE", false);
        // SAS auth is kept only on RTK or RZS receivers. freqL5 defaults to on for RZS.D but not
        // for RZS.DC.
        this.sasAuth = PrefsReader.readBoolean(sharedpreferenes, "PREF_SAS_AUTH", false) & (this.rtkMode || this.rzsDevice);
        this.freqL5 = PrefsReader.readBoolean(sharedpreferenes, "PREF_FREQ_L5", this.rzsDevice && !this.serviceFlags.rzsDcMode);
        this.bluetoothKeepAlive = PrefsReader.readBoolean(sharedpreferenes, "PREF_BT_KEEP_ALIVE", false);
        this.ubxCnoThreshold = PrefsReader.readInt(sharedpreferenes, "PREF_UBX_CFG_CNOTHESH", this.ubxCnoThreshold);
        this.ubxMinElevation = PrefsReader.readInt(sharedpreferenes, "PREF_UBX_CFG_MINELEV", this.ubxMinElevation);
        this.navDynamics = (byte) PrefsReader.readInt(sharedpreferenes, "PREF_NAV5_DYNAMICS", this.navDynamics);
        this.staticHold = PrefsReader.readBoolean(sharedpreferenes, "PREF_STATIC_HOLD", false);
        this.staticRover = PrefsReader.readBoolean(sharedpreferenes, "PREF_STATIC_ROVER", false);
        this.measureRate = (short) PrefsReader.readInt(sharedpreferenes, "PREF_MESURE_RATE", this.measureRate);
        this.rtkBeep = PrefsReader.readBoolean(sharedpreferenes, "PREF_RTK_BEEP", true);
        this.pmsPowerOn = PrefsReader.readInt(sharedpreferenes, "PREF_PMS_CFG_POWER_ON", this.pmsPowerOn);
        this.pmsPowerOff = PrefsReader.readInt(sharedpreferenes, "PREF_PMS_CFG_POWER_OFF", this.pmsPowerOff);
        this.msgRateScreenOff = PrefsReader.readBoolean(sharedpreferenes, "PREF_MSG_RATE_SCR_OFF", this.msgRateScreenOff);
        this.connectionRetryNum = PrefsReader.readInt(sharedpreferenes, "PREF_CONNECTION_RETRY_NUM", this.connectionRetryNum);
        this.autoConnect = PrefsReader.readInt(sharedpreferenes, "PREF_AUTO_MATIC_CONNECT", this.autoConnect);
        // The stored key holds the inverse (insecure), so the default is inverted going in and the
        // result inverted coming out. BeiDou GEO below is handled the same way.
        this.btSecure = !PrefsReader.readBoolean(sharedpreferenes, "PREF_BT_INSECURE", !this.btSecure);
        boolean btPort1 = this.btPort != -1;
        this.btPort = PrefsReader.readBoolean(sharedpreferenes, "PREF_BT_USE_PORT1", btPort1) ? 1 : -1;
        // GPS cannot be switched off through preferences; it is reset to true on every load.
        this.gpsEnabled = true;
        this.gnssGpsFlag = PrefsReader.readBoolean(sharedpreferenes, "PREF_GNSS_GPS", this.gnssGpsFlag);
        this.qzssL1s = PrefsReader.readBoolean(sharedpreferenes, "PREF_QZSS_L1S", this.qzssL1s);
        this.beidouGeoEnabled = !PrefsReader.readBoolean(sharedpreferenes, "PREF_DISBALE_BEIDOU_GEO", !this.beidouGeoEnabled);
        this.sbasEnabled = PrefsReader.readBoolean(sharedpreferenes, "PREF_GNSS_SBAS", this.sbasEnabled);
        this.glonassEnabled = PrefsReader.readBoolean(sharedpreferenes, "PREF_GNSS_GLONASS", this.glonassEnabled);
        this.galileoEnabled = PrefsReader.readBoolean(sharedpreferenes, "PREF_GNSS_Galileo", this.galileoEnabled);
        this.beidouEnabled = PrefsReader.readBoolean(sharedpreferenes, "PREF_GNSS_BeiDo", this.beidouEnabled);
        this.imesEnabled = PrefsReader.readBoolean(sharedpreferenes, "PREF_GNSS_IMES", this.imesEnabled);
        this.qzssClas = PrefsReader.readBoolean(sharedpreferenes, "PREF_QZSS_CLAS", this.qzssClas);
        this.qzssMadoca = PrefsReader.readBoolean(sharedpreferenes, "PREF_QZSS_MADOCA", this.qzssMadoca);
        this.assistedGnss = PrefsReader.readBoolean(sharedpreferenes, "PREF_A-GNSS", this.assistedGnss);
        this.messageFilter.sdLogEnabled = PrefsReader.readBoolean(sharedpreferenes, "PREF_DATA_SERVICE_MSGLOG_SD", false);
        this.messageFilter.appLogEnabled = PrefsReader.readBoolean(sharedpreferenes, "PREF_DATA_SERVICE_MSGLOG_AND", false);
        this.messageFilter.tcpServerType = PrefsReader.readInt(sharedpreferenes, "PREF_TCP_SRV_TYPE", 0);
        this.messageFilter.tcpAppEnabled = PrefsReader.readBoolean(sharedpreferenes, "PREF_DATA_SERVICE_USE_TCP_AND", false);
        this.messageFilter.usbExtEnabled = PrefsReader.readBoolean(sharedpreferenes, "PREF_DATA_SERVICE_USE_USB_EXT", false);
        this.messageFilter.usbEnabled = PrefsReader.readBoolean(sharedpreferenes, "PREF_DATA_SERVICE_USE_USB", false);
        // First pass over the message settings, made before receiverState and the service mode are
        // loaded. It runs again near the end, and that later result is the one kept.
        this.applyMessageSettings(sharedpreferenes);
        this.serviceFlags.wifi.ssid = PrefsReader.readString(sharedpreferenes, "PREF_WIFI_SSID", "");
        this.serviceFlags.wifi.password = PrefsReader.readString(sharedpreferenes, "PREF_WIFI_PASSWD", "");
        this.serviceFlags.wifi.dhcp = PrefsReader.readBoolean(sharedpreferenes, "PREF_WIFI_DHCP", true);
        this.serviceFlags.wifi.ipAddress = PrefsReader.readString(sharedpreferenes, "PREF_WIFI_IP_ADDR", "");
        this.serviceFlags.wifi.ipMask = PrefsReader.readString(sharedpreferenes, "PREF_WIFI_IP_MASK", "");
        this.serviceFlags.wifi.gateway = PrefsReader.readString(sharedpreferenes, "PREF_WIFI_GATEWAY", "");
        // Network type 1 sets apMode and replaces the SSID with the paired Bluetooth name, reached
        // through the wifi owner's settings. Type 2 sets clientMode and clears the SSID. Any other
        // value leaves both flags as they were.
        int ntype = PrefsReader.readInt(sharedpreferenes, "PREF_NETWORK_TYPE", 0);
        if (ntype == 0) {
            this.serviceFlags.wifi.apMode = false;
            this.serviceFlags.wifi.clientMode = false;
        } else if (ntype == 1) {
            this.serviceFlags.wifi.apMode = true;
            this.serviceFlags.wifi.clientMode = false;
            this.serviceFlags.wifi.ssid = ((ModeState) this.serviceFlags.wifi.owner).settings.bluetoothPairedName;
        } else if (ntype == 2) {
            this.serviceFlags.wifi.clientMode = true;
            this.serviceFlags.wifi.apMode = false;
            this.serviceFlags.wifi.ssid = "";
        }

        PrefsReader.readBoolean(sharedpreferenes, "PREF_DATA_SERVICE_MSGLOG_AND", false);
        PrefsReader.readBoolean(sharedpreferenes, "PREF_DATA_SERVICE_MSGLOG_SD", false);
        // logSettings fields carry log options. count holds the log type, satellites the write
        // flags, ratio the speed filter, floating the limit (default 5), lost the total log size
        // (default 500), and fixed the log interval.
        this.logSettings.satellites = 0;
        this.logSettings.count = PrefsReader.readInt(sharedpreferenes, "PREF_LOG_TYPE", 0);
        if (PrefsReader.readBoolean(sharedpreferenes, "PREF_LOG_WRITE_SPEED_HEAD", false)) {
            this.logSettings.satellites = 3;
        } else {
            this.logSettings.satellites &= ~3;
        }
        // With ACC on, bit 2 is added, plus bit 3 when the speed-header bits are set, so speed
        // header with ACC gives 15 and ACC alone gives 4. With ACC off, bits 2 and 3 are cleared,
        // leaving 3 or 0.
        int writeFlags = PrefsReader.readBoolean(sharedpreferenes, "PREF_LOG_WRITE_ACC", false) ? ((this.logSettings.satellites > 0) ? this.logSettings.satellites | 8 : this.logSettings.satellites) | 4 : this.logSettings.satellites & ~0xc;
        this.logSettings.satellites = writeFlags;
        this.logSettings.ratio = (float) PrefsReader.readDouble(sharedpreferenes, "PREF_LOG_SPEED_FILTER");
        this.logSettings.floating = PrefsReader.readInt(sharedpreferenes, "PREF_LOG_LIMIT", 5);
        this.logSettings.lost = PrefsReader.readInt(sharedpreferenes, "PREF_LOG_TOTAL_LOGSIZE", 500);
        // receiverState reads its own keys here. Later steps call isRover, isNtripOn and isSurvey
        // on it, so it has to load before them.
        this.receiverState.loadPreferences(sharedpreferenes);

        // NMEAバージョンの設定値を出力用の値に変換
        byte nmeaVersion = (byte) PrefsReader.readInt(sharedpreferenes, "PREF_NMEA_VERSION", 4);
        // Version codes 1 to 5 map to 33, 35, 64, 65 and 75. The default 4 gives 65, and other
        // values pass through unchanged.
        if (nmeaVersion == 1) {
            nmeaVersion = 33;
        } else if (nmeaVersion == 2) {
            nmeaVersion = 35;
        } else if (nmeaVersion == 3) {
            nmeaVersion = 64;
        } else if (nmeaVersion == 4) {
            nmeaVersion = 65;
        } else if (nmeaVersion == 5) {
            nmeaVersion = 75;
        }
        this.nmeaSettings.code = nmeaVersion;
        this.nmeaSettings.fourDigit = PrefsReader.readBoolean(sharedpreferenes, "PREF_NMEA_4DIGIT", false);
        ReceiverSettings owner = this.nmeaSettings.context;
        // Extended format is offered on RTK, M8P or RZS receivers, and it turns off the
        // 82-character limit. Four-digit output then turns extended format off, so it ends true
        // only on those receivers with fourDigit off.
        this.nmeaSettings.extendedFormat = owner.rtkMode || owner.ublxM8p || owner.rzsDevice;
        this.nmeaSettings.useGpId = PrefsReader.readBoolean(sharedpreferenes, "PREF_NMEA_USE_GP_ID", false);
        this.nmeaSettings.limit82 = PrefsReader.readBoolean(sharedpreferenes, "PREF_NMEA_LIMIT_82", false);
        if (this.nmeaSettings.extendedFormat) {
            this.nmeaSettings.limit82 = false;
        }
        if (this.nmeaSettings.limit82 || this.nmeaSettings.fourDigit) {
            this.nmeaSettings.extendedFormat = false;
        }

        this.nmeaChannelA.load(sharedpreferenes);
        this.nmeaChannelB.load(sharedpreferenes);
        // Two endpoints share the 8620 and localhost defaults: tcpConfig reads the receiver-side
        // keys and dataServer reads the _AND keys.
        this.serviceFlags.tcpConfig.port = PrefsReader.readInt(sharedpreferenes, "PREF_DATA_TCP_PORT", 8620);
        this.serviceFlags.tcpConfig.host = PrefsReader.readString(sharedpreferenes, "PREF_DATA_HOST_ADDR", "localhost");
        this.serviceFlags.tcpConfig.noDelay = PrefsReader.readBoolean(sharedpreferenes, "PREF_TCPCL_NODELAY", false);
        this.dataServer.port = PrefsReader.readInt(sharedpreferenes, "PREF_DATA_TCP_PORT_AND", 8620);
        this.dataServer.host = PrefsReader.readString(sharedpreferenes, "PREF_DATA_HOST_ADDR_AND", "localhost");
        // With the NTRIP client on, ntripEnabled is cleared and host type 22 selects NTRIP over
        // Wi-Fi.
        if (this.receiverState.isNtripOn()) {
            this.ntripEnabled = false;
            this.ntripSrvOnWifi = PrefsReader.readInt(sharedpreferenes, "PREF_NTRIP_CLIENT_HOST_TYPE", 0) == 22;
        } else {
            this.ntripSrvOnWifi = false;
        }

        // MADOCA and NTRIP over Wi-Fi exclude each other. When both come from the NTRIP setting,
        // MADOCA is cleared; MADOCA alone turns ntripSrvOnWifi on.
        if (this.ntripSrvOnWifi && this.qzssMadoca) {
            this.qzssMadoca = false;
        }

        if (this.qzssMadoca) {
            this.ntripSrvOnWifi = true;
        }

        this.startAfterConnected = PrefsReader.readString(sharedpreferenes, "PREF_START_AFTER_CONNECTED", "");
        this.nmeaOnAfterConnect = PrefsReader.readBoolean(sharedpreferenes, "PREF_NMEA_ON_AFTER_CONNECT", false);
        // One particular start-after-connect app name turns static hold off.
        if (this.startAfterConnected.indexOf("AgriBusNavi") != -1 && this.staticHold) {
            this.staticHold = false;
        }

        // The option byte is rebuilt here. Disabled learning sets 32 in any mode; the remaining
        // bits apply only when the receiver is not a rover.
        this.navTiltAlignFlags = 0;
        boolean disableLearning = PrefsReader.readBoolean(sharedpreferenes, "PREF_DISABLE_DMP_LEARNING", false);
        boolean use6Axis = PrefsReader.readBoolean(sharedpreferenes, "PREF_USE_DMP_6AXIS", false);
        if (disableLearning) {
            this.navTiltAlignFlags |= 32;
        }

        if (!this.receiverState.isRover()) {
            boolean cogLpf = PrefsReader.readBoolean(sharedpreferenes, "PREF_USE_LPF_COG", false);
            boolean compassLpf = PrefsReader.readBoolean(sharedpreferenes, "PREF_USE_SENSOR_COMPASS", false);
            boolean dmpCompass = PrefsReader.readBoolean(sharedpreferenes, "PREF_USE_DMP_COMPASS", false);
            boolean tiltCorrection = PrefsReader.readBoolean(sharedpreferenes, "PREF_TILT_COORECTION", false);
            boolean surveyPole = PrefsReader.readBoolean(sharedpreferenes, "PREF_DMP_SURVEYPOLE", false);
            // Only one heading source applies: a DMP compass gives 8, plus 4 with COG LPF.
            // Otherwise a sensor compass gives 2, plus 1 with COG LPF. Otherwise COG LPF alone
            // gives 4 on models with bit 16 and 1 on others.
            if (dmpCompass) {
                this.navTiltAlignFlags |= 8;
                if (cogLpf) {
                    this.navTiltAlignFlags |= 4;
                }
            } else if (compassLpf) {
                this.navTiltAlignFlags |= 2;
                if (cogLpf) {
                    this.navTiltAlignFlags |= 1;
                }
            } else if (cogLpf) {
                if (this.hasModeFlag(16)) {
                    this.navTiltAlignFlags |= 4;
                } else {
                    this.navTiltAlignFlags |= 1;
                }
            }

            // Survey pole replaces every bit set so far, including 32, with 0x80 (-128 as a byte).
            // Tilt (16) and 6-axis (64) are added after it, so all three together give -48 (0xD0).
            if (surveyPole) {
                this.navTiltAlignFlags = -128;
            }

            if (tiltCorrection) {
                this.navTiltAlignFlags = (byte) (this.navTiltAlignFlags | 16);
            }

            if (use6Axis) {
                this.navTiltAlignFlags |= 64;
            }
        }

        this.cogLpfRate = PrefsReader.readInt(sharedpreferenes, "PREF_COG_LPF_RATE", 5);
        this.compassOffset = (float) PrefsReader.readDouble(sharedpreferenes, "PREF_COMPASS_OFFSET");
        this.rollOffset = (float) PrefsReader.readDouble(sharedpreferenes, "PREF_ROLL_OFFSET");
        this.pitchOffset = (float) PrefsReader.readDouble(sharedpreferenes, "PREF_PITCH_OFFSET");
        this.antennaHeight = (float) PrefsReader.readDouble(sharedpreferenes, "PREF_ANT_HEIGHT");
        PrefsReader.readInt(sharedpreferenes, "PREF_DMP_MOUTING", 0);
        this.nmeaOutputFlags = 144;
        this.semidynaToJgd2011 = sharedpreferenes.getBoolean("PREF_SEMIDYNA_TO_JGD2011", false);
        // The derived chain runs in a fixed order: service mode, message masks, rates, then rate
        // floors. The floors settle measureRate before it is copied into messageFilter.rate.
        this.loadServiceMode(sharedpreferenes);
        this.applyMessageSettings(sharedpreferenes);
        this.updateOutputFlags();
        this.applyFixRateLimits();
        this.messageFilter.rate = this.measureRate;
        // logSettings.fixed first takes the cycle and then the interval. A cycle of -1 gives 1;
        // otherwise the interval is 1000 / measureRate × cycle, truncated. Rate 100 with cycle 10
        // gives 100, and rate 200 gives 50.
        int logCycle = PrefsReader.readInt(sharedpreferenes, "PREF_LOG_CYCLE", 10);
        this.logSettings.fixed = logCycle;
        int logInterval = logCycle == -1 ? 1 : (int) (1000.0 / this.measureRate * logCycle);
        this.logSettings.fixed = logInterval;
        Integer.toString(logInterval);

        // RTK or RZS with NTRIP over Wi-Fi overrides the values just derived. It sets rate 1000,
        // limits raw output, turns the moving base off, and enables GPS, gnssGpsFlag, Galileo and
        // GLONASS with SBAS and BeiDou off. RZS.D also gets L5 on, and ntripEnabled stays on
        // unless navDynamics is 20.
        if ((this.rtkMode || this.rzsDevice) && this.ntripSrvOnWifi) {
            this.ntripEnabled = this.navDynamics != 20;
            this.measureRate = 1000;
            this.messageFilter.rate = 1000;
            this.messageFilter.enabled = false;
            this.messageFilter.rateBit0 = 0;
            this.messageFilter.rateBit1 = 0;
            this.messageFilter.rateBit2 = 0;
            this.messageFilter.rateBit5 = 0;
            this.messageFilter.roverRate = 1;
            this.messageFilter.rawRateBit0 = 1;
            this.messageFilter.rawRateBit1 = 1;
            this.messageFilter.glonassEpochRate = 0;
            this.messageFilter.surveyRate = 0;
            this.messageFilter.surveyMsm4Rate = 0;
            this.messageFilter.msm4Rate = 0;
            this.messageFilter.msm7Rate = 0;
            this.messageFilter.modeRate = 0;
            this.messageFilter.rawOutputRate = 0;
            this.messageFilter.rawRateBit4 = 0;
            this.messageFilter.rawRateBit5 = 0;
            this.receiverState.movingBaseRole = 0;
            this.rateDivisor = 2;
            this.beidouEnabled = false;
            this.sbasEnabled = false;
            this.galileoEnabled = true;
            this.glonassEnabled = true;
            this.gpsEnabled = true;
            this.gnssGpsFlag = true;
            this.qzssL1s = false;
            if (this.rzsDevice && !this.serviceFlags.rzsDcMode) {
                this.freqL5 = true;
            }
        }

        this.updates.postValue(this);
    }

    // 受信機へ送るサービス設定のビットを組み立てる
    public final int buildFlagMask() {
        // Starts at 1; the NTRIP and rover branches replace it, and later blocks OR in or clear
        // single bits. Example: NTRIP on without Wi-Fi serving, with navDeviceModes 5, gives 1 | 5
        // << 19 = 0x280001.
        int flags = 1;
        if (this.receiverState.isNtripOn()) {
            if (this.serviceFlags.srvOnWifi) {
                // Over Wi-Fi, GGA mode 1 gives 260 (0x104) and mode 0 gives 4; modes above 1 add
                // 0x300 to 4.
                flags = this.receiverState.sendGgaMode == 1 ? 260 : 4;
                if (this.receiverState.sendGgaMode > 1) {
                    flags |= 0x300;
                }

                if (this.receiverState.saveHostName) {
                    flags |= 0x40;
                }

                if (this.receiverState.isClientHostMode) {
                    flags |= 0x2000;
                }

                if (this.receiverState.ntripServerHostType) {
                    flags |= 0x40000;
                }
            }

            this.navDeviceModes();
            flags |= this.navDeviceModes() << 19;
        } else if (this.receiverState.isRover()) {
            // A rover over Wi-Fi gives 130 with P2P, else 0x20002 when 1008 is sent, else 2.
            // Without Wi-Fi serving it gives 1.
            int roverFlags;
            if (this.serviceFlags.srvOnWifi) {
                roverFlags = this.receiverState.p2pEnabled ? 130 : (this.receiverState.rtcm1008Out ? 131074 : 2);
                if (this.receiverState.saveHostName) {
                    roverFlags |= 0x40;
                }

                if (this.receiverState.ntripServerHostType) {
                    roverFlags |= 0x40000;
                }
            } else {
                roverFlags = 1;
            }

            // The position code matches navDeviceModes with bit 2 cleared: tmodePosInfo 1 → 1, 2 →
            // 2, anything else → 3. Example: a rover without Wi-Fi and tmodePosInfo 2 gives 1 | 2
            // << 19 = 0x100001.
            int posFlags = 1;
            if (this.receiverState.tmodePosInfo == 2) {
                posFlags = 2;
            } else if (this.receiverState.tmodePosInfo != 1) {
                posFlags = 3;
            }

            flags = roverFlags | posFlags << 19;
        }

        // The moving-base role value is ORed in unchanged for a non-rover without Wi-Fi serving.
        if (this.receiverState.movingBaseRole > 0 && !this.receiverState.isRover() && !this.serviceFlags.srvOnWifi) {
            flags |= this.receiverState.movingBaseRole;
        }

        // A TCP server type replaces bit 0 with 0x800 (type 1) or 0x1000 (type 2), but only when
        // there is no moving-base role or the role is 64. noDelay adds bit 22 (0x400000);
        // otherwise bit 22 is cleared.
        if (this.serviceFlags.tcpSrvTypeOne && (this.receiverState.movingBaseRole == 0 || this.receiverState.movingBaseRole == 64)) {
            flags &= ~1;
            flags |= 0x800;
            if (this.serviceFlags.tcpConfig.noDelay) {
                flags |= 0x400800;
            } else {
                flags &= ~0x400000;
            }
        }

        if (this.serviceFlags.tcpSrvTypeTwo && (this.receiverState.movingBaseRole == 0 || this.receiverState.movingBaseRole == 64)) {
            flags &= ~1;
            flags |= 0x1000;
            if (this.serviceFlags.tcpConfig.noDelay) {
                flags |= 0x401000;
            } else {
                flags &= ~0x400000;
            }
        }

        // AP mode sets bit 29.
        if (this.serviceFlags.wifi.apMode) {
            flags |= 0x20000000;
        }

        // Bit 16 is set for raw logging with a positive scaled rate under the same role rule, or
        // for NTRIP over Wi-Fi.
        if (this.hasLogOutput() && this.messageFilter.scaleInterval(this.messageFilter.rawRateBit1) > 0 && (this.receiverState.movingBaseRole == 0 || this.receiverState.movingBaseRole == 64)) {
            flags |= 0x10000;
        } else if (this.ntripSrvOnWifi) {
            flags |= 0x10000;
        }

        // SAS auth sets bit 27, and RZS with NTRIP over Wi-Fi sets bit 24.
        if (this.sasAuth) {
            flags |= 0x8000000;
        }

        if (this.rzsDevice) {
            flags |= this.ntripSrvOnWifi ? 0x1000000 : 0;
        }

        return flags;
    }

    public final int packCompactFlags() {
        if (this.serviceFlags.srvOnWifi) {
            this.receiverState.isRover();
        }

        // Short form of the TCP and mode bits. Type 1 gives 0x800, otherwise 1; type 2 clears bit
        // 0 and sets 0x1000; navDeviceModes is then placed at bit 19. With neither type and modes
        // 5 the result is 0x280001.
        int bits = 0;
        if (this.serviceFlags.tcpSrvTypeOne) {
            bits |= 0x800;
        } else {
            bits |= 1;
        }

        if (this.serviceFlags.tcpSrvTypeTwo) {
            bits &= ~1;
            bits |= 0x1000;
        }

        bits |= this.navDeviceModes() << 19;
        return bits;
    }

    public final void loadBluetoothPairing() {
        // FACTORY_MODE falls back to the current factoryMode. The name read here feeds
        // receiverModelCode in loadPreferences.
        Context appContext = this.context;
        SharedPreferences sharedpreferenes = PreferenceManager.getDefaultSharedPreferences(appContext);
        this.factoryMode = PrefsReader.readBoolean(sharedpreferenes, "FACTORY_MODE", this.factoryMode);
        this.bluetoothPairedName = PrefsReader.readString(sharedpreferenes, "BluetoothPairedName", "");
        this.bluetoothPairedAddress = PrefsReader.readString(sharedpreferenes, "BluetoothPairedAddress", "");
        this.bluetoothPairedIsBle = PrefsReader.readBoolean(sharedpreferenes, "BluetoothPairedIsBLE", false);
    }

    public final void loadServiceMode(SharedPreferences sharedpreferenes) {
        // serviceMask is rebuilt from zero on each call. Rover mode 6 gives 16, and other rover
        // modes give 8.
        this.serviceMask = 0;
        if (this.receiverState.isRover()) {
            this.serviceMask = this.receiverState.mode == 6 ? 16 : 8;
        }

        // PREF_TCP_SRV_TYPE 1 or 2 selects one TCP server type; any other value clears both.
        int network = PrefsReader.readInt(sharedpreferenes, "PREF_TCP_SRV_TYPE", 0);
        this.serviceFlags.tcpSrvTypeOne = network == 1;
        this.serviceFlags.tcpSrvTypeTwo = network == 2;
        if (PrefsReader.readBoolean(sharedpreferenes, "PREF_DATA_SERVICE_USE_TCP_AND", false)) {
            this.serviceMask |= 2;
        }

        if (PrefsReader.readBoolean(sharedpreferenes, "PREF_DATA_SERVICE_USE_USB", false)) {
            this.serviceMask |= 4;
        }

        if (PrefsReader.readBoolean(sharedpreferenes, "PREF_DATA_SERVICE_USE_USB_EXT", false)) {
            this.serviceMask |= 32;
            // For RTK types, RWS. and RZS.D set rwsGlonassOnly and the rest set rwsGpsOnly,
            // matching applyMessageSettings. Non-RTK types leave both flags as they were.
            if (isRtkReceiverType(sharedpreferenes)) {
                if (isRwsReceiver(sharedpreferenes) || isRzsDReceiver(sharedpreferenes)) {
                    this.rwsGpsOnly = false;
                    this.rwsGlonassOnly = true;
                } else {
                    this.rwsGpsOnly = true;
                    this.rwsGlonassOnly = false;
                }
            }
        }

        // Wi-Fi serving needs both the preference and model bit 16, which 17, 31 and 1176 have but
        // 39 and 1 lack. While it is on, a rover loses bit 8, and without P2P bit 16 is dropped
        // too.
        boolean ntripSrvOnWifi = PrefsReader.readBoolean(sharedpreferenes, "PREF_NTRIP_SRV_ON_WIFI", false) && this.hasModeFlag(16);
        this.serviceFlags.srvOnWifi = ntripSrvOnWifi;
        if (ntripSrvOnWifi && this.receiverState.isRover()) {
            this.serviceMask &= ~8;
        }

        if (this.serviceFlags.srvOnWifi && !this.receiverState.p2pEnabled) {
            this.serviceMask &= ~0x10;
        }

    }

    public final void applyReceiverMode(int profile, boolean useRtk) {
        // Reloads receiverState, then overrides mode, P2P and moving-base role before the derived
        // chain runs. loadServiceMode and the rate steps therefore see the new values instead of
        // the stored ones.
        SharedPreferences sharedpreferenes = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.receiverState.loadPreferences(sharedpreferenes);
        this.receiverState.mode = profile;
        this.receiverState.p2pEnabled = useRtk;
        this.receiverState.movingBaseRole = 0;
        this.loadServiceMode(sharedpreferenes);
        this.applyMessageSettings(sharedpreferenes);
        this.updateOutputFlags();
        this.applyFixRateLimits();
        // navTiltAlignFlags is cleared after the chain, dropping the option bits loadPreferences
        // built.
        this.navTiltAlignFlags = 0;
    }

    /** Feature bits of the receiver's board: bits 3, 4 and 7 of its port configuration. */
    public static final class BoardFeatures {
        public boolean listCommands;
        public boolean secondaryFeature;
        public boolean advancedFeature;
    }
}
