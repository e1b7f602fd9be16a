/*
 * Runs one receiver session on a looper thread. handleMessage connects the Bluetooth receiver with
 * retries and polls its state. runSession then starts the network, NMEA, RTCM, log and
 * mock-location outputs and enters runPositionLoop, which reads frames, decodes them into
 * positions and status, publishes them and forwards each frame to every active output. Correction
 * data from the network clients comes back through onData, which writes it to the receiver or
 * hands it to the PPP engine. Both directions share the host's running flag, settings, status
 * stores and gpsSource transport, and clearing running is what ends every loop.
 */
package app.bt;

import android.app.NotificationManager;
import android.content.Context;
import android.hardware.Sensor;
import android.location.LocationManager;
import android.location.provider.ProviderProperties;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import app.gnss.ExtendedPacket;
import app.gnss.FirmwareVersionMessage;
import app.gnss.FrameHeader;
import app.gnss.HeaderParser;
import app.gnss.GeoPosition;
import app.gnss.ObservableSource;
import app.gnss.GpsFix;
import app.gnss.NmeaUtil;
import app.gnss.RecordHeader;
import app.gnss.RtcmFrame;
import app.gnss.SentenceBuffer;
import app.gnss.ListPacket;
import app.gnss.TextPacket;
import app.gnss.TimeMessage;
import app.gnss.UbxStatusFlagMessage;
import app.gnss.UbxStatusMessage;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import app.waypoint2.CoordinateConfig;
import app.waypoint2.MeshStore;
import app.waypoint2.WaypointSettings;
import app.ble.firmware.BleTransport;
import app.tiles.TileSource;
import app.encoding.FrameEncoder;
import app.events.EventDispatcher;
import app.misc.DispatchHolder;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import prefs.PrefsReader;
import app.provider.DataServerConfig;
import app.timing.TimeConverter;
import app.router.MessageRouter;
import app.status.GnssDataStore;
import app.status.ModuleStatus;
import app.stream.ClientSession;
import net.renvanix.CompositeStream;
import app.stream.RtcmOutput;
import net.renvanix.SessionListener;
import net.renvanix.ThreadBase;
import tasks.ServiceTask;
import com.google.android.gms.tasks.Task;
import app.wifi.WifiSettings;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.garmerix.drgps.gnss.ntrip.NtripClient;
import jp.garmerix.drgps.gnss.ntrip.NtripDataHandler;
import jp.garmerix.drgps.gnss.ntrip.WebRtcSession;
import jp.garmerix.drgps.gnss.ntrip.WebRtcRoverSession;
import jp.garmerix.drgps.gnss.ntrip.NtripConnection;
import jp.garmerix.drgps.gnss.ntrip.NtripMountInfo;
import jp.garmerix.drgps.gnss.ntrip.WifiNetworkManager;
import jp.garmerix.drgps.gnss.ntrip.TcpServerThread;
import jp.garmerix.drgps.gnss.ntrip.WifiNetworkConnector;
import jp.co.drabefen.pppenginelib.PPPService;
import jp.co.drabefen.pppenginelib.Setting;

/**
 * Handler whose single message runs a whole connect, stream and reconnect cycle on the looper's
 * thread. It also acts as the NtripDataHandler that network clients call back for GGA sentences
 * and incoming correction bytes.
 */
public final class GnssSessionHandler
extends Handler
implements NtripDataHandler {
    public static final int DEFAULT_STATE;
    /**
     * Wall-clock milliseconds, set by resetStats and whenever a type-2 satellite message arrives;
     * runPositionLoop seeds its per-second rate counter from it.
     */
    public long lastFixTime;
    /**
     * Built anew at the start of each runPositionLoop, so decoder state never carries over from
     * one connection to the next.
     */
    public MessageRouter decoder;
    public final TrackingService host;
    /**
     * Result code of the last transport connect attempt: 1000 counts as connected, 1001 triggers
     * another retry, and any other nonzero value is broadcast as a status when auto-connect is
     * off.
     */
    public int mode = 0;
    /**
     * Holds the LocationManager, the fused location client and testProviderMask, the bit set of
     * mock providers currently installed. It is closed at the end of each runSession.
     */
    public final DataServerConfig providerState;
    /**
     * Incoming correction client (NTRIP, Wi-Fi or WebRTC) built by startStreams; it feeds bytes
     * back through onData.
     */
    public SessionListener ntripClient;
    public TrackWriter logWriter;
    /**
     * Receiver message log opened by startNmeaWriter; type-1 frames are written to it as text
     * lines.
     */
    public NmeaWriter serverClient;
    public RtcmOutput rtcmStream;
    /**
     * Group of NMEA output sinks built by startNmeaClient; each decoded frame is passed to it.
     */
    public CompositeStream nmeaClient;
    /**
     * Outgoing correction server built by startCorrectionServer; it receives every frame together
     * with the host's statusRecord.
     */
    public SessionListener correctionClient;
    /** The raw-data log (a FileRecorder) that event 16777216 opens and closes. */
    public SessionListener rawRecorder;
    /**
     * Non-null only while the PPP service accepted this client. While it is set, type-10403 input
     * goes to it rather than to the receiver, and its NMEA output is decoded like receiver frames.
     */
    public MadocaPppClient pppEngine;
    /**
     * Reused for each acknowledgement frame, so its fields reflect only the most recent one read.
     */
    public final UbxStatusFlagMessage configDecoder;
    public final UbxStatusMessage ubxParser;
    /**
     * Set from the flags of the last UbxStatusMessage frame (true when they equal 1); while true,
     * onData refuses incoming correction data.
     */
    public boolean lastAck;
    /**
     * While true, onData drops incoming correction data without writing it to the receiver.
     */
    public boolean paused;
    /**
     * Frame header of type 1 reused by onData to send reference-position sentences through
     * nmeaClient; it is created only for non-rover setups with rateBit12 above zero.
     */
    public FrameHeader dataHeader;
    public FirmwareVersionMessage ppsWatcher;
    /**
     * True only while startReceiver is running inside handleMessage, so other code can tell a
     * connect attempt is in progress.
     */
    public boolean inPositionStep;
    /**
     * Set when runPositionLoop first tries to start the PPP engine, and cleared in runSession's
     * teardown only if an engine exists.
     */
    public boolean sessionActive;
    public MeshStore augmentor;
    /**
     * Base-station position decoded from 1005/1006 messages, whether they arrive over the network
     * in onData or from the receiver in the loop. It is null when no consumer needs it.
     */
    public GeoPosition rtcmMessage;
    public DispatchHolder filter;

    static {
        DEFAULT_STATE = 0;
    }

    /**
     * Prepares the mock-location state (LocationManager plus fused client, no test providers
     * installed) and leaves every output null until runSession creates it.
     */
    public GnssSessionHandler(TrackingService trackingService, Looper looper) {
        super(looper);
        this.host = trackingService;
        Context context = trackingService.context;
        DataServerConfig dataServerConfig = new DataServerConfig();
        dataServerConfig.provider = null;
        dataServerConfig.testProviderMask = 0;
        // The system service name "location" resolves to the LocationManager that
        // configureTestProviders later uses to add test providers.
        LocationManager locationManager = (LocationManager) context.getSystemService("location");
        dataServerConfig.locationManager = locationManager;
        List<String> allProviders = locationManager.getAllProviders();
        for (int n = 0; n < allProviders.size(); n++) {
            allProviders.get(n);
        }
        Api api = LocationServices.API;
        Api.ApiOptions.NoOptions options = Api.ApiOptions.NO_OPTIONS;
        GoogleApi.Settings settings = GoogleApi.Settings.DEFAULT_SETTINGS;
        dataServerConfig.provider = LocationServices.getFusedLocationProviderClient(context);
        this.providerState = dataServerConfig;
        this.ntripClient = null;
        this.logWriter = null;
        this.serverClient = null;
        this.rtcmStream = null;
        this.nmeaClient = null;
        this.correctionClient = null;
        this.pppEngine = null;
        this.configDecoder = new UbxStatusFlagMessage();
        this.ubxParser = new UbxStatusMessage(0);
        this.lastAck = false;
        this.paused = false;
        this.dataHeader = null;
        this.ppsWatcher = null;
        this.inPositionStep = false;
        this.sessionActive = false;
        this.augmentor = null;
        this.rtcmMessage = null;
        this.filter = null;
    }

    /**
     * Builds a GGA sentence from the host's current position for network clients that ask for one,
     * or returns "" when there is no position. Time uses the default locale's format, latitude and
     * longitude pass through NmeaUtil.toNmeaDegrees with N/S and E/W picked by sign, quality comes
     * from NmeaUtil.classifyFix, and HDOP is always 1.0.
     */
    @Override
    public final String getGgaSentence() {
        String result = "";
        if (this.host.locationData.hasPosition()) {
            GpsFix gpsFix = this.host.locationData;
            // Holds the GpsFix monitor so all fields are read from one state relative to other
            // code that locks the same object.
            synchronized (gpsFix) {
                Date date = new Date();
                String sentence = String.format(Locale.US, "$GPGGA,%s,%.7f,%s,%.7f,%s,%d,%02d,1.0,%.3f,M,%.3f,M,,",
                        new SimpleDateFormat("HHmmss.SS", Locale.getDefault()).format(date),
                        Double.valueOf(NmeaUtil.toNmeaDegrees(gpsFix.latitude)), gpsFix.latitude >= 0.0 ? "N" : "S",
                        Double.valueOf(NmeaUtil.toNmeaDegrees(gpsFix.longitude)), gpsFix.longitude >= 0.0 ? "E" : "W",
                        Integer.valueOf(NmeaUtil.classifyFix(gpsFix.fixFlags)), Integer.valueOf(gpsFix.satelliteCount),
                        Double.valueOf(gpsFix.geoidSeparation), Double.valueOf(gpsFix.altitude - gpsFix.geoidSeparation));
                // NMEA checksum: XOR of all characters after '$'
                int checksum = 0;
                // Starting at index 1 skips the leading '$'. Nothing after it is excluded because
                // '*' is appended only afterwards. For "$AB" the result would be 0x41 ^ 0x42 =
                // 0x03.
                for (int n = 1; n < sentence.length(); n++) {
                    checksum ^= sentence.charAt(n);
                }
                // The checksum is written as two upper-case hex digits followed by CRLF, for
                // example "*03\r\n".
                result = sentence + "*" + String.format("%02X\r\n", Integer.valueOf(checksum));
            }
        }
        return result;
    }

    /**
     * Callback for raw correction bytes from a network client. It returns true when the data was
     * consumed and false when the service is not running, the frame is refused or an exception
     * occurs. Along the way it updates channel statistics and mirrors the client's state into
     * statusRecord.
     */
    @Override
    public final boolean onData(byte[] byArray, int n) {
        TrackingService trackingService = this.host;
        if (trackingService.running) {
            BleTransport bleTransport;
            boolean closed;
            try {
                NtripSession statusRecord = trackingService.statusRecord;
                int messageType;
                int messageLength;
                // A frame whose first byte is 181 is counted as type 10403 with a fixed length of
                // 272 bytes; all other frames are parsed with RTCM 3 framing.
                if ((byArray[0] & 0xff) == 181) {
                    messageType = 10403;
                    messageLength = 272;
                } else {
                    // The 12-bit message number spans byte 3 and the upper nibble of byte 4. For
                    // bytes 0x3E and 0xD0: (0x3ED0) >> 4 = 0x3ED = 1005. The length is bytes 1–2
                    // plus 6 for the 3-byte header and 3-byte CRC, so a payload of 19 gives 25.
                    messageType = ((byArray[3] & 0xff) << 8 | byArray[4] & 0xf0) >> 4;
                    messageLength = ((byArray[1] & 0xff) << 8 | byArray[2] & 0xff) + 6;
                }
                // Only numbers 1001–4999, plus the special 10403, go into per-channel statistics.
                if (messageType > 1000 && (messageType < 5000 || messageType == 10403)) {
                    statusRecord.updateChannel(messageType, messageLength);
                }
                SessionListener sessionListener = trackingService.handler.ntripClient;
                if (sessionListener != null) {
                    trackingService.statusRecord.setState(sessionListener.getState(), false);
                    trackingService.statusRecord.lastError = trackingService.handler.ntripClient.getError();
                }
                // Station reference messages update rtcmMessage; 1006 additionally carries antenna
                // height, signalled by the boolean.
                if (messageType == 1005 || messageType == 1006) {
                    GeoPosition geoPosition = this.rtcmMessage;
                    if (geoPosition != null) {
                        geoPosition.decodeStation(byArray, n, messageType == 1006);
                    }
                    // The watchdog takes the reference only once rtcmMessage reports it was
                    // received and the watchdog has not finished; otherwise it is left alone.
                    GpsLogger surveyMonitor = trackingService.watchdog;
                    if (surveyMonitor != null && !surveyMonitor.processed) {
                        GeoPosition position = this.rtcmMessage;
                        if (position.received) {
                            surveyMonitor.onReference(position);
                        }
                    }
                    // When the rateBit12 output is on, the station position is also sent to NMEA
                    // sinks as a sentence, reusing dataHeader with its length patched to the
                    // sentence size.
                    if (trackingService.settings.messageFilter.rateBit12 > 0 && this.nmeaClient != null && this.dataHeader != null) {
                        byte[] byArray2 = this.rtcmMessage.buildRefPosSentence().getBytes();
                        FrameHeader frameHeader = this.dataHeader;
                        frameHeader.dataLength = (short) byArray2.length;
                        this.nmeaClient.process(byArray2, frameHeader, trackingService.statusRecord);
                    }
                }
                // PPP frames go to the PPP engine and never reach the receiver; other types
                // continue to the receiver write below.
                MadocaPppClient madocaPppClient = this.pppEngine;
                if (madocaPppClient != null && messageType == 10403) {
                    madocaPppClient.onData(byArray, n);
                    return true;
                }
                // An acknowledged state or pause drops data here and returns false so the client
                // knows it was not consumed.
                if (this.lastAck || this.paused) {
                    return false;
                }
                bleTransport = trackingService.gpsSource;
                closed = bleTransport.aborted;
            } catch (Exception exception) {
                exception.getMessage();
                return false;
            }
            // Writing is skipped once the transport is aborted, yet the frame is still reported as
            // consumed; a write or flush failure returns false.
            if (!closed) {
                try {
                    bleTransport.writer.write(byArray, 0, n);
                    bleTransport.writer.flush();
                } catch (Exception exception) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Ends a session in which the receiver should be left outputting NMEA. It resets the reader,
     * applies settings flags, stops and closes the data source and posts the companion action
     * without delay. It then waits 3 s, clears running so the loops exit, closes the transport and
     * cancels the UI task.
     */
    public final void shutdown() {
        TrackingService trackingService = this.host;
        BleTransport bleTransport = trackingService.gpsSource;
        try {
            bleTransport.reader.reset();
        } catch (Exception exception) {
        }
        // Settings are applied before the data source is stopped, so the configuration change is
        // sent while the link is still open.
        trackingService.settings.setFlagsAndApply(true, false, false);
        trackingService.dataSource.stopOutput();
        trackingService.dataSource.close();
        this.launchCompanionApp(false);
        BleTransport.sleep(3000);
        // Clearing running after the sleep keeps handleMessage's loops alive until the data source
        // has been shut down.
        trackingService.running = false;
        trackingService.gpsSource.close();
        ServiceTask serviceTask = trackingService.uiHandler;
        if (serviceTask != null) {
            serviceTask.cancelled = true;
        }
    }

    /**
     * Rebuilds the NMEA output group from serviceMask bits 4 and 2 and returns whether a group is
     * held. The group is kept even if its start failed; a successful start broadcasts status 109
     * with the mask.
     */
    public final boolean startNmeaClient() {
        TrackingService trackingService = this.host;
        // Neither bit 2 nor bit 4 set means NMEA output is off; the else branch stops and drops
        // any existing group.
        if ((trackingService.settings.serviceMask & 6) != 0) {
            CompositeStream current = this.nmeaClient;
            // Any running group is stopped and discarded first, so each call starts from fresh
            // sinks with the current settings.
            if (current != null) {
                current.stop();
                this.nmeaClient = null;
            }
            CompositeStream existing = this.nmeaClient;
            CompositeStream listenerGroup;
            if (existing == null) {
                listenerGroup = new CompositeStream();
                ArrayList<?> members = listenerGroup.children = new ArrayList<>();
                ReceiverSettings settings = trackingService.settings;
                // Bit 4 adds a ClientSession on nmeaChannelA.
                if ((settings.serviceMask & 4) > 0) {
                    ClientSession clientSession = new ClientSession(trackingService.context, settings.nmeaChannelA);
                    listenerGroup.children.add(clientSession);
                }
                ReceiverSettings settings2 = trackingService.settings;
                // Bit 2 adds a ThreadBase connected to the configured data server host and port.
                if ((settings2.serviceMask & 2) != 0) {
                    server.DataServerConfig serverConfig = settings2.dataServer;
                    ThreadBase threadBase = new ThreadBase(serverConfig.host, serverConfig.port);
                    listenerGroup.children.add(threadBase);
                }
                // With no members the group is discarded and nmeaClient stays null, so the method
                // returns false.
                if (members.size() <= 0) {
                    return this.nmeaClient != null;
                }
                this.nmeaClient = listenerGroup;
            } else {
                if (!existing.isStopped()) {
                    return this.nmeaClient != null;
                }
                listenerGroup = this.nmeaClient;
            }
            if (listenerGroup.start()) {
                trackingService.broadcastStatus(109, trackingService.settings.serviceMask);
            }
        } else {
            CompositeStream listenerGroup = this.nmeaClient;
            if (listenerGroup != null) {
                listenerGroup.stop();
                this.nmeaClient = null;
            }
        }
        return this.nmeaClient != null;
    }

    /**
     * Connects the Bluetooth transport to the paired device and returns true only when the final
     * connect result is 1000. A BLE pairing uses the address as the transport name; a classic
     * pairing uses the paired name.
     */
    public final boolean startReceiver() {
        this.mode = 0;
        TrackingService trackingService = this.host;
        ReceiverSettings settings = trackingService.settings;
        int n = settings.connectionRetryNum;
        settings.loadBluetoothPairing();
        ReceiverSettings settings2 = trackingService.settings;
        BleTransport bleTransport;
        String address;
        if (settings2.bluetoothPairedIsBle) {
            bleTransport = trackingService.gpsSource;
            address = settings2.bluetoothPairedAddress;
            bleTransport.name = address;
        } else {
            bleTransport = trackingService.gpsSource;
            String name = settings2.bluetoothPairedName;
            address = settings2.bluetoothPairedAddress;
            bleTransport.name = name;
        }
        bleTransport.address = address;
        // The retry count is clamped to at least 1. With connectionRetryNum 3 the first connect is
        // followed by up to 3 retries, each broadcasting 102 with progress 1, 2 and 3, so there
        // are at most 4 attempts.
        if (n < 1) {
            n = 1;
        }
        trackingService.broadcastCodes(102, 1);
        BleTransport transport = trackingService.gpsSource;
        // Clearing aborted before connecting keeps a previous session's abort from making the new
        // link look closed to onData and runPositionLoop.
        transport.aborted = false;
        if (!trackingService.running) {
            return false;
        }
        ReceiverSettings receiverSettings = trackingService.settings;
        this.mode = transport.connect(receiverSettings.btPort, receiverSettings.btSecure);
        while (true) {
            int remaining = n - 1;
            // Retries continue only while the last result is 1001 and the service is still
            // running; any other code ends the loop immediately.
            if (n <= 0 || this.mode != 1001 || !trackingService.running) {
                return this.mode == 1000;
            }
            trackingService.broadcastCodes(102, trackingService.settings.connectionRetryNum - remaining);
            // Waits 100 ms between attempts.
            BleTransport.sleep(100);
            BleTransport retryTransport = trackingService.gpsSource;
            ReceiverSettings retrySettings = trackingService.settings;
            this.mode = retryTransport.connect(retrySettings.btPort, retrySettings.btSecure);
            n = remaining;
        }
    }

    /**
     * Builds an 8-hex-digit ID from the first octet and the last three octets of the transport
     * address, assuming the 17-character colon-separated form. "00:11:22:33:44:55" gives
     * "00334455". The ID is also stored as statusRecord's mount point.
     */
    public final String getReceiverIdHex() {
        Object[] objectArray = new Object[4];
        TrackingService trackingService = this.host;
        objectArray[0] = Integer.parseInt(trackingService.gpsSource.getAddress().substring(0, 2), 16);
        objectArray[1] = Integer.parseInt(trackingService.gpsSource.getAddress().substring(9, 11), 16);
        objectArray[2] = Integer.parseInt(trackingService.gpsSource.getAddress().substring(12, 14), 16);
        objectArray[3] = Integer.parseInt(trackingService.gpsSource.getAddress().substring(15, 17), 16);
        String string = String.format("%02X%02X%02X%02X", objectArray);
        trackingService.statusRecord.mountPoint = string;
        return string;
    }

    /**
     * Runs one connected session. It starts the outputs in order, configures mock providers and
     * sensors, posts the companion action, opens a log segment and then blocks in runPositionLoop.
     * It returns the loop's code: 101 asks handleMessage to reconnect, 0 means the transport
     * aborted, 100 a SecurityException and 104 any other failure.
     */
    public final int runSession() {
        DataServerConfig dataServerConfig = this.providerState;
        TrackingService trackingService = this.host;
        try {
            this.startStreams();
            this.startCorrectionServer();
            this.startNmeaClient();
            this.startRtcmOutput(false);
            this.startNmeaWriter(false);
            this.configureTestProviders();
            this.configureSensors();
            this.launchCompanionApp(true);
            this.startLogging();
            return this.runPositionLoop(dataServerConfig);
        } catch (SecurityException securityException) {
            TrackingService.postError(trackingService, 100, "");
            BleTransport.sleep(1000);
            return 100;
        } catch (Exception exception) {
            // Any other exception is reported through logError, and control falls through to
            // return 104 after the teardown.
            this.logError(exception);
        } finally {
            // Teardown runs on every exit path. It closes the log segment and test providers and
            // stops the NTRIP client, correction server, NMEA group, PPP engine and RTCM output,
            // then releases the heading sensor. The raw recorder and NMEA writer are left for
            // handleMessage's finally.
            trackingService.logWriter.flush();
            trackingService.broadcastStatus(203, 4);
            this.stopLogger();
            if (dataServerConfig != null) {
                dataServerConfig.close();
            }
            this.stopNtripClient();
            SessionListener sessionListener = this.correctionClient;
            if (sessionListener != null) {
                sessionListener.stop();
                this.correctionClient = null;
            }
            CompositeStream listenerGroup = this.nmeaClient;
            if (listenerGroup != null) {
                listenerGroup.stop();
                this.nmeaClient = null;
            }
            MadocaPppClient madocaPppClient = this.pppEngine;
            if (madocaPppClient != null) {
                madocaPppClient.stopPpp();
                this.sessionActive = false;
                this.pppEngine = null;
            }
            RtcmOutput rtcmOutput = this.rtcmStream;
            if (rtcmOutput != null) {
                rtcmOutput.stop();
                this.rtcmStream = null;
            }
            trackingService.headingSensor.release();
            trackingService.logHelper.decoders2.sensorsActive = false;
        }
        return 104;
    }

    /**
     * Reports an exception to the service as error 104, using its message or toString() when the
     * message is null. Any failure while reporting is swallowed so a teardown path cannot throw.
     */
    public final void logError(Exception exception) {
        try {
            String string = exception.getMessage() != null ? exception.getMessage() : exception.toString();
            TrackingService.postError(this.host, 104, string);
            StringWriter stringWriter = new StringWriter();
            exception.printStackTrace(new PrintWriter(stringWriter));
            stringWriter.toString();
        } catch (Exception exception2) {
        }
    }

    /**
     * Entry point for the single session message. It marks the service running, clears
     * notifications, opens the track log, then loops: connect, poll the data source, run the
     * session, and decide on reconnect from autoConnect. Its finally closes every writer and the
     * transport whatever the outcome.
     */
    @Override
    public final void handleMessage(Message message) {
        TrackingService trackingService = this.host;
        try {
            trackingService.running = true;
            this.inPositionStep = false;
            try {
                ((NotificationManager) trackingService.context.getSystemService("notification")).cancelAll();
            } catch (Exception exception) {
            }
            // The track writer is opened once per message, not per connection, so one track file
            // spans every reconnect.
            this.initLogger();
            trackingService.locationSink.satellites.clear();
            retry:
            while (true) {
                // Failures restart at 0 whenever the outer loop is re-entered, after a data-source
                // code 5 or on the first pass.
                int failures = 0;
                while (trackingService.running) {
                    boolean connected;
                    try {
                        // The flag brackets the connect attempt in try/finally so it is cleared
                        // even if startReceiver throws.
                        this.inPositionStep = true;
                        connected = this.startReceiver();
                    } finally {
                        this.inPositionStep = false;
                    }
                    if (connected) {
                        BleTransport.sleep(500);
                        trackingService.eventMap.flush();
                        trackingService.broadcastCodes(7, 0);
                        GnssDataStore gnssDataStore = trackingService.logHelper.decoders2;
                        if (gnssDataStore.waiting) {
                            gnssDataStore.waiting = false;
                            gnssDataStore.notifyChanged();
                        }
                        // pollState's codes: 1 broadcasts 103 and ends; 2, 3 and 6 clear running
                        // and broadcast 105, 119 or 127 before ending; 4 marks the data store as
                        // waiting and continues; 5 closes the link, waits 3 s and reconnects from
                        // scratch. Other values proceed to the session.
                        int n = trackingService.dataSource.pollState(trackingService.context, trackingService);
                        if (trackingService.dataSource.getStatus() != null) {
                            trackingService.logHelper.timeMessage = trackingService.dataSource.getStatus();
                        }
                        if (n == 1) {
                            trackingService.broadcastStatus(103, 0);
                            break;
                        }
                        if (n == 2) {
                            trackingService.running = false;
                            trackingService.broadcastStatus(105, 0);
                            break;
                        }
                        if (n == 3) {
                            trackingService.running = false;
                            trackingService.broadcastStatus(119, 0);
                            break;
                        }
                        if (n == 4) {
                            GnssDataStore waitingStore = trackingService.logHelper.decoders2;
                            if (!waitingStore.waiting) {
                                waitingStore.waiting = true;
                                waitingStore.notifyChanged();
                            }
                        } else {
                            if (n == 6) {
                                trackingService.running = false;
                                trackingService.broadcastStatus(127, 0);
                                break;
                            }
                            if (n == 5) {
                                trackingService.gpsSource.close();
                                BleTransport.sleep(3000);
                                continue retry;
                            }
                        }
                        // Settings are copied to the status record before each session so displays
                        // reflect the configuration the data source just reported.
                        TrackingService.copySettingsToStatus(trackingService);
                        if (!trackingService.running) {
                            break;
                        }
                        // When the data source decodes messages and mode flag 39 is set, bits 0x18
                        // are OR-ed into receiverModel, which runPositionLoop later copies into
                        // moduleStatus.deviceModel.
                        if (trackingService.dataSource.shouldDecode()) {
                            ReceiverSettings featureSettings = trackingService.settings;
                            if (featureSettings.hasModeFlag(39)) {
                                featureSettings.receiverModel |= 0x18;
                            }
                        }
                        ReceiverSettings receiverSettings = trackingService.settings;
                        // With nmeaOnAfterConnect, no session runs: shutdown leaves the receiver
                        // streaming and stops the service.
                        if (receiverSettings.nmeaOnAfterConnect) {
                            this.shutdown();
                            break;
                        }
                        if (receiverSettings.rzsDevice) {
                            BleTransport.sleep(3000);
                        }
                        trackingService.broadcastCodes(1000, 0);
                        BleTransport bleTransport = trackingService.gpsSource;
                        // The first read timeout is 30 s in factory mode and 20 s otherwise.
                        // runPositionLoop drops it back to the transport's normal timeout after
                        // 120 s.
                        int timeout = trackingService.settings.factoryMode ? 30000 : 20000;
                        bleTransport.lastActivity = System.currentTimeMillis();
                        bleTransport.readTimeout = timeout;
                        int result = this.runSession();
                        trackingService.gpsSource.close();
                        // Only 101, which means the read loop ended without an abort, leads to
                        // another connection. Any other result stops.
                        if (result != 101) {
                            break;
                        }
                        failures = 0;
                    } else {
                        // Failed connects are counted. With autoConnect 0 the last nonzero connect
                        // code is broadcast, so the user sees why the attempt failed.
                        ++failures;
                        if (trackingService.settings.autoConnect == 0 && trackingService.running) {
                            int code = this.mode;
                            if (code != 0) {
                                trackingService.broadcastStatus(code, 0);
                            }
                        }
                    }
                    // autoConnect 0 always ends here, including after a session that returned 101.
                    // A nonzero value retries; value 1 gives up after more than 10 consecutive
                    // failures.
                    int reconnectMode = trackingService.settings.autoConnect;
                    if (reconnectMode != 0) {
                        if (!trackingService.running) {
                            continue;
                        }
                        if (reconnectMode != 1 || failures <= 10) {
                            trackingService.broadcastCodes(12, 1);
                            // Waits autoConnect seconds in 500 ms steps, stopping early if running
                            // is cleared. For example, autoConnect 3 gives 6 steps, or 3 s.
                            for (int n = 0; n < trackingService.settings.autoConnect * 2 && trackingService.running; n++) {
                                BleTransport.sleep(500);
                            }
                            continue;
                        }
                    }
                    // Reached with autoConnect 0, or with 1 after more than 10 failures, so the
                    // service stops.
                    trackingService.running = false;
                    break;
                }
                break;
            }
        } catch (Exception exception) {
            this.logError(exception);
        } finally {
            // Cleanup shared by every exit. It closes the track log, finishes the NMEA writer,
            // stops the RTCM output and raw recorder, closes the transport and asks the UI to
            // refresh.
            this.closeLogWriter();
            LogWriter outputWriter = this.serverClient;
            if (outputWriter != null) {
                outputWriter.finish();
            }
            RtcmOutput rtcmOutput = this.rtcmStream;
            if (rtcmOutput != null) {
                rtcmOutput.stop();
            }
            this.serverClient = null;
            this.rtcmStream = null;
            SessionListener rawLog = this.rawRecorder;
            if (rawLog != null) {
                rawLog.stop();
            }
            this.rawRecorder = null;
            BleTransport bleTransport = trackingService.gpsSource;
            if (bleTransport != null) {
                bleTransport.close();
            }
            TrackingService.postUiRefresh(trackingService);
        }
    }

    /**
     * Chooses per-session helpers from settings: the mesh-based position adjuster, the
     * reference-position holder and frame header, and the distance filter. Each is left null when
     * not needed.
     */
    public final void setupAugmentation() {
        TrackingService trackingService = this.host;
        // A MeshStore is used only when the low two correction-mode bits equal 1 or 2, bit 4 is
        // clear and the receiver is not a rover. Mode 3, or mode 1 with bit 4 set, gives null.
        int correctionMode = trackingService.settings.getCorrectionMode() & 3;
        this.augmentor = correctionMode != 2 && correctionMode != 1 || (trackingService.settings.getCorrectionMode() & 4) != 0
                || trackingService.settings.receiverState.isRover() ? null : MeshStore.getInstance(trackingService.context);
        ReceiverSettings settings = trackingService.settings;
        // A base with rateBit12 output needs both the frame header and the GeoPosition. Otherwise
        // a GeoPosition is kept only for NTRIP, or for a MeshStore with stationPosInfo 2.
        if (settings.messageFilter.rateBit12 > 0 && !settings.receiverState.isRover()) {
            (this.dataHeader = new FrameHeader()).type = 1;
            this.rtcmMessage = new GeoPosition();
        } else {
            ReceiverSettings settings2 = trackingService.settings;
            if (!settings2.ntripEnabled && (this.augmentor == null || settings2.receiverState.stationPosInfo != 2)) {
                this.rtcmMessage = null;
            } else {
                this.rtcmMessage = new GeoPosition();
            }
        }
        ((CoordinateConfig) (this.filter = new DispatchHolder(19)).fourth).load(trackingService.context);
        // The filter's CoordinateConfig is loaded from the context and elevation data is read. If
        // the config is not enabled the whole filter is dropped, and runPositionLoop skips
        // distance checks.
        this.filter.loadElevationData();
        if (!((CoordinateConfig) this.filter.fourth).enabled) {
            this.filter = null;
        }
    }

    /**
     * Opens the track writer chosen by logSettings.count and records the result in
     * moduleStatus.logState. Values 1 and 2 select TrackWriter variants 0 and 1, value 3 selects
     * ExtendedGpxWriter; any other value or a failed open sets logState 0.
     */
    public final void initLogger() {
        if (this.logWriter != null) {
            this.closeLogWriter();
        }
        TrackingService trackingService = this.host;
        // Any existing writer was closed just above, so current is null here and a writer is
        // created whenever format is between 1 and 3.
        int format = trackingService.settings.logSettings.count;
        TrackWriter current = this.logWriter;
        boolean opened;
        if (current == null && format > 0 && format <= 3) {
            if (format == 1) {
                this.logWriter = new TrackWriter(trackingService.context, 0);
            } else if (format != 2) {
                if (format == 3) {
                    this.logWriter = new ExtendedGpxWriter(trackingService.context, 1);
                }
            } else {
                this.logWriter = new TrackWriter(trackingService.context, 1);
            }
            // A failed open with an empty errorMessage is not reported; a non-empty one is posted
            // as error 104.
            opened = this.logWriter.start(trackingService.settings.logSettings);
            if (!opened && !this.logWriter.errorMessage.equals("")) {
                TrackingService.postError(trackingService, 104, this.logWriter.errorMessage);
            }
        } else {
            opened = current != null;
        }
        trackingService.logHelper.moduleStatus.logState = !opened ? 0 : format;
    }

    /**
     * Configures the heading sensor from navTiltAlignFlags. Bit 1 enables smoothing and bit 2 the
     * gyro; both are ignored for a rover, in which case the sensor is released and sensorsActive
     * is cleared.
     */
    public final void configureSensors() {
        ReceiverSettings settings = this.host.settings;
        byte sensorFlags = settings.navTiltAlignFlags;
        boolean sensorsActive = false;
        if (!((sensorFlags & 1) != 0 && !settings.receiverState.isRover())) {
            ReceiverSettings settings2 = this.host.settings;
            if ((settings2.navTiltAlignFlags & 2) == 0 || settings2.receiverState.isRover()) {
                this.host.headingSensor.release();
                this.host.logHelper.decoders2.sensorsActive = false;
                return;
            }
        }
        TrackingService trackingService = this.host;
        GnssDataStore gnssDataStore = trackingService.logHelper.decoders2;
        HeadingSensor sensorFusion = trackingService.headingSensor;
        ReceiverSettings settings3 = trackingService.settings;
        // The same flag tests are repeated here to get separate smoothing and gyro values for the
        // sensor.
        boolean useTilt = (settings3.navTiltAlignFlags & 1) != 0 && !settings3.receiverState.isRover();
        ReceiverSettings settings4 = this.host.settings;
        int rate = settings4.cogLpfRate;
        boolean useGyro = (settings4.navTiltAlignFlags & 2) != 0 && !settings4.receiverState.isRover();
        float offset = this.host.settings.compassOffset;
        synchronized (sensorFusion) {
            setup:
            {
                sensorFusion.smoothingEnabled = useTilt;
                sensorFusion.gyroEnabled = useGyro;
                Math.toRadians(offset);
                // cogLpfRate is clamped to 1..10 for the averaging window: 0 becomes 1 and 25
                // becomes 10.
                if (rate < 1) {
                    rate = 1;
                }
                int averageCount = rate > 10 ? 10 : rate;
                sensorFusion.headingState.sampleWindow = averageCount;
                // Any earlier registration is released first, so repeated calls do not stack
                // listeners.
                if (sensorFusion.refCount > 0) {
                    sensorFusion.release();
                }
                // Sensor type 16 is looked up. If it is missing the gyro is disabled and the
                // labeled break skips the sensorsActive update, so sensorsActive stays false even
                // when smoothing was requested.
                if (sensorFusion.gyroEnabled) {
                    Sensor defaultSensor = sensorFusion.sensorManager.getDefaultSensor(16);
                    if (defaultSensor == null) {
                        sensorFusion.gyroEnabled = false;
                        break setup;
                    }
                    sensorFusion.sensorManager.registerListener(sensorFusion, defaultSensor, 1);
                    sensorFusion.refCount++;
                }
                sensorsActive = sensorFusion.gyroEnabled || sensorFusion.smoothingEnabled;
            }
        }
        // The data store's flag decides whether runPositionLoop computes headings and patches NMEA
        // speed from the sensor.
        gnssDataStore.sensorsActive = sensorsActive;
    }

    /**
     * When startAfterConnected names a target, posts ActionRunnable 29 on the main looper. A
     * delayed call waits PREF_APP_LAUNCH_DELAY seconds (default 2, or 2000 ms); otherwise it runs
     * without delay.
     */
    public final void launchCompanionApp(boolean delayed) {
        TrackingService trackingService = this.host;
        if (!trackingService.settings.startAfterConnected.equals("")) {
            String launchPackage = trackingService.settings.startAfterConnected;
            long delay = delayed
                    ? PrefsReader.getInt(PreferenceManager.getDefaultSharedPreferences(trackingService.context), "PREF_APP_LAUNCH_DELAY", 2) * 1000
                    : 0;
            new Handler(trackingService.context.getMainLooper()).postDelayed(new androidx.activity.ActionRunnable(29, this), delay);
        }
    }

    /**
     * Blocking read loop for one connection. It prepares helpers and the PPP engine, resets status
     * and decoders, then reads frames until the transport returns nothing or running is cleared.
     * Each frame is routed to its store and forwarded to the outputs. It returns 0 after an abort,
     * which also clears running, and 101 otherwise so handleMessage may reconnect.
     */
    public final int runPositionLoop(DataServerConfig dataServerConfig) {
        this.setupAugmentation();
        pppStart:
        {
            // The PPP engine is started at most once while sessionActive is set. After a failed
            // start sessionActive stays true and pppEngine null, so later calls skip this block
            // while it remains set.
            if (this.pppEngine == null && !this.sessionActive) {
                this.sessionActive = true;
                MadocaPppClient madocaPppClient = new MadocaPppClient();
                RecordHeader pppStats = new RecordHeader();
                pppStats.count = 0;
                pppStats.length = 0;
                madocaPppClient.recordHeader = pppStats;
                SentenceBuffer pppFrame = new SentenceBuffer();
                pppFrame.sentences = null;
                ByteBuffer buffer = pppFrame.buffer = ByteBuffer.wrap(new byte[256]);
                pppFrame.index = 0;
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                madocaPppClient.nmeaBuffer = pppFrame;
                madocaPppClient.resultCode = 2;
                madocaPppClient.rawEnabled = false;
                madocaPppClient.lastMadocaTime = 0;
                madocaPppClient.sessionReady = false;
                this.pppEngine = madocaPppClient;
                TrackingService trackingService = this.host;
                Context context = trackingService.context;
                ReceiverSettings settings = trackingService.settings;
                // The PPPService instance is static and shared by all clients, and is fetched
                // lazily on first use.
                if (MadocaPppClient.pppService == null) {
                    MadocaPppClient.pppService = PPPService.getInstance();
                }
                try {
                    MadocaPppClient.pppService.setNmeaMessageListener(madocaPppClient);
                    Setting setting = MadocaPppClient.pppService.getSetting(context);
                    setting.getMode();
                    Setting.Mode staticMode = Setting.Mode.PPP_STATIC;
                    // staticRover selects PPP_STATIC, otherwise PPP_KINEMATIC; the minimum
                    // elevation comes from ubxMinElevation.
                    setting.setMode(!settings.staticRover ? Setting.Mode.PPP_KINEMATIC : staticMode);
                    setting.setRoverAntenna("UBXANNMB+U1");
                    setting.setElmin(settings.ubxMinElevation);
                    setting.getMode();
                    setting.getRoverAntenna();
                    setting.getRoverPath();
                    setting.getElmin();
                    // If the service is already running, the new client is kept as a listener
                    // without restarting it, and rawEnabled stays false.
                    if (MadocaPppClient.pppService.isStart()) {
                        break pppStart;
                    }
                    MadocaPppClient.pppService.setSetting(context, setting);
                    PPPService.Status success = PPPService.Status.SUCCESS;
                    Looper mainLooper = Looper.getMainLooper();
                    // The service is started on the main looper and the listener is re-registered
                    // after start. Only Status.SUCCESS counts as started.
                    PPPService.Status status = MadocaPppClient.pppService.start(context, mainLooper);
                    MadocaPppClient.pppService.setNmeaMessageListener(madocaPppClient);
                    boolean started;
                    if (status == success) {
                        started = true;
                    } else {
                        started = false;
                    }
                    madocaPppClient.rawEnabled = started;
                    if (started) {
                        break pppStart;
                    }
                } catch (Exception exception) {
                }
                // Reached on a non-success status or any exception. The engine is dropped and
                // error 104 is posted, so frames skip the PPP path.
                this.pppEngine = null;
                TrackingService.postError(trackingService, 104, "Error! PPP service not started.");
            }
        }
        TrackingService trackingService = this.host;
        ModuleStatus moduleStatus = trackingService.logHelper.moduleStatus;
        // Capability bits map to flags: 1 raw, 2 RTCM, 4 PPP, 8 sensor. For example, 0x05 marks
        // raw and PPP capable.
        byte capabilities = trackingService.dataSource.getCapabilities();
        ReceiverSettings settings = this.host.settings;
        moduleStatus.deviceModel = settings.receiverModel;
        moduleStatus.rawCapable = (capabilities & 1) > 0;
        moduleStatus.rtcmCapable = (capabilities & 2) > 0;
        moduleStatus.pppCapable = (capabilities & 4) > 0;
        moduleStatus.sensorCapable = (capabilities & 8) > 0;
        ReceiverConfig streamSettings = settings.messageFilter;
        byte outputFlags;
        // Output flags: appRawLog sets 2 and appMsgLog adds 4, so both give 6.
        if (streamSettings.appRawLog) {
            outputFlags = (byte) 2;
        } else {
            outputFlags = 0;
        }
        moduleStatus.setOutputFlags(streamSettings.appMsgLog ? (byte) (outputFlags | 4) : outputFlags);
        TrackingService trackingService2 = this.host;
        Beeper qualityMonitor = trackingService2.beeper;
        // The RTK beeper starts each session with status 0 so the first real RTK status produces a
        // change.
        qualityMonitor.beep_enable = trackingService2.settings.rtkBeep;
        qualityMonitor.lastRtkStatus = 0;
        NtripSession statusRecord = trackingService2.statusRecord;
        if (statusRecord != null) {
            statusRecord.resetChannels();
            statusRecord.startTime = statusRecord.lastUpdateTime = System.currentTimeMillis();
        }
        // Satellites and status are cleared and published under statusData's lock, the same lock
        // later satellite and status parsing uses.
        synchronized (this.host.statusData) {
            this.host.locationSink.satellites.clear();
            this.host.locationSink.publish();
            this.host.statusData.reset();
            this.host.statusData.publish();
        }
        // The extendedFormat and qzssMadoca settings become the decoder's strict and fallback
        // modes before any frame is decoded.
        MessageRouter messageRouter = this.decoder = new MessageRouter(4);
        boolean extended = this.host.settings.nmeaSettings.extendedFormat;
        ((GpsFix) messageRouter.fix).strictMode = extended;
        MessageRouter messageRouter2 = this.decoder;
        TrackingService trackingService3 = this.host;
        boolean pppEnabled = trackingService3.settings.qzssMadoca;
        ((GpsFix) messageRouter2.fix).fallbackEnabled = pppEnabled;
        trackingService3.dataSource.enableStats(trackingService3.statsEnabled);
        this.resetStats();
        // Kind 0 clocks only forget the last time; others also reset the base time to 0.
        TimeConverter fixClock = ((GpsFix) this.decoder.fix).gpsTimeConverter;
        switch (fixClock.kind) {
            case 0:
                fixClock.lastTime = -1L;
                break;
            default:
                fixClock.baseTime = 0L;
                fixClock.lastTime = 0L;
                break;
        }
        // resetStats has just set lastFixTime to now, so the first rate interval starts at the
        // current second.
        long lastSecond = this.lastFixTime / 1000L;
        TrackingService trackingService4 = this.host;
        BleTransport bleTransport = trackingService4.gpsSource;
        bleTransport.txCount = 0L;
        bleTransport.rxCount = 0L;
        trackingService4.eventMap.setState(2);
        long currentTimeMillis = System.currentTimeMillis();
        int byteCount = 0;
        int fixCount = 0;
        while (true) {
            TrackingService trackingService5 = this.host;
            if (!trackingService5.running) {
                break;
            }
            BleTransport reader = trackingService5.gpsSource;
            int read = 0;
            try {
                // The extended first-read timeout set in handleMessage is dropped back to the
                // normal timeout once more than 120 s pass since lastActivity.
                if (reader.readTimeout > reader.timeout && System.currentTimeMillis() - reader.lastActivity > 120000L) {
                    reader.readTimeout = reader.timeout;
                }
                // Exceptions from read leave read at 0, which ends the loop the same way as end of
                // input.
                read = reader.read(reader.rawBuffer, reader.header);
            } catch (Exception exception) {
            }
            if (read <= 0) {
                break;
            }
            BleTransport transport = this.host.gpsSource;
            FrameHeader header = transport.header;
            ByteOrder order = ByteOrder.LITTLE_ENDIAN;
            ByteBuffer payload = transport.payload;
            payload.order(order);
            byteCount += read;
            long now = System.currentTimeMillis();
            if (now - currentTimeMillis > 999L) {
                String.format("BLE TEST %d bytes/sec", Integer.valueOf(byteCount));
                currentTimeMillis = now;
                byteCount = 0;
            }
            TrackingService trackingService6 = this.host;
            boolean fromPpp;
            // With qzssMadoca, each raw frame goes to the PPP engine first, and the raw frame goes
            // to rtcmStream here rather than at the end of the pass. processMessage's result: 0
            // means PPP output may be ready, 1 skips the frame, any other value (2 without an
            // engine) decodes the raw frame as usual.
            if (trackingService6.settings.qzssMadoca) {
                MadocaPppClient madocaPppClient = this.pppEngine;
                int ret;
                if (madocaPppClient != null) {
                    ret = madocaPppClient.processMessage(payload, trackingService6.gpsSource.header);
                    RtcmOutput rtcmOutput = this.rtcmStream;
                    if (rtcmOutput != null) {
                        rtcmOutput.send(payload.array(), header, this.host.statusRecord);
                    }
                    String.format("ret=%d", Integer.valueOf(ret));
                } else {
                    ret = 2;
                }
                // On 0 the raw frame is replaced by the engine's next NMEA line. If no line is
                // ready the frame is skipped entirely.
                if (ret == 0) {
                    if (this.pppEngine.readNextLine(true) <= 0) {
                        continue;
                    }
                    payload = this.pppEngine.getBuffer();
                    header = this.pppEngine.nmeaBuffer;
                    fromPpp = true;
                } else {
                    if (ret == 1) {
                        continue;
                    }
                    fromPpp = false;
                }
            } else {
                fromPpp = false;
            }
            // A frame with no header is skipped before decoding.
            if (header == null) {
                continue;
            }
            // One pass per frame. The loop repeats while the PPP engine still has buffered lines,
            // so one raw read can produce several decode passes.
            do {
                GpsFix gpsFix = this.decoder.decode(this.host.settings.rateDivisor, header, payload, fromPpp);
                handled:
                {
                    if (gpsFix != null) {
                        // Differential mode is tmodePosInfo for a rover. For a base it is
                        // stationPosInfo when a carrier solution exists and 1 otherwise.
                        gpsFix.diffMode = this.host.settings.receiverState.isRover() ? this.host.settings.receiverState.tmodePosInfo
                                : gpsFix.hasCarrierFix() ? this.host.settings.receiverState.stationPosInfo : (byte) 1;
                        MeshStore meshStore = this.augmentor;
                        if (meshStore != null) {
                            meshStore.adjustPosition(this.rtcmMessage, gpsFix);
                        }
                        // A position counts as confirmed if it carries the extended flag or passes
                        // the distance filter. Confirmation sets bit 0x80 of modeFlags; otherwise
                        // modeFlags is left as it was.
                        boolean confirmed = gpsFix.hasExtendedFlag();
                        DispatchHolder dispatchHolder = this.filter;
                        if (dispatchHolder != null && !confirmed) {
                            confirmed = dispatchHolder.updateDistance(gpsFix);
                        }
                        gpsFix.modeFlags = (byte) (confirmed ? gpsFix.modeFlags | 0x80 : gpsFix.modeFlags & 0xff);
                        GpsLogger surveyMonitor = this.host.watchdog;
                        // The survey watchdog gets the current reference and this sample. Any
                        // result other than -1 is final: it is broadcast as 122, stats are turned
                        // off again unless the service enabled them, and the watchdog is dropped.
                        if (surveyMonitor != null && !surveyMonitor.processed) {
                            surveyMonitor.onReference(this.rtcmMessage);
                            int result = this.host.watchdog.addSample(gpsFix);
                            if (result != -1) {
                                TrackingService statsHost = this.host;
                                if (!statsHost.statsEnabled) {
                                    statsHost.dataSource.enableStats(false);
                                }
                                this.host.broadcastStatus(122, result);
                                this.host.watchdog = null;
                            }
                        }
                        TrackingService trackingService7 = this.host;
                        // The backlog sample scales available bytes by 20 / updateRate. At 5 Hz
                        // with 400 bytes waiting: 400 / 4 = 100. A rate of 0 is treated as 1, so
                        // the divisor becomes 20.
                        if (trackingService7.statsEnabled) {
                            GnssDataStore gnssDataStore = trackingService7.logHelper.decoders2;
                            BleTransport statsTransport = trackingService7.gpsSource;
                            long readCount = statsTransport.rxCount;
                            long writeCount = statsTransport.txCount;
                            long available = 0L;
                            try {
                                available = statsTransport.reader.available();
                            } catch (Exception exception) {
                            }
                            gnssDataStore.writeCount = writeCount;
                            gnssDataStore.readCount = readCount;
                            double updateRate = gnssDataStore.updateRate;
                            if (updateRate == 0.0) {
                                updateRate = 1.0;
                            }
                            // ring buffer of the last 10 input backlog samples
                            int index = gnssDataStore.backlogIndex;
                            gnssDataStore.levels[index] = (int) (available / (20.0 / updateRate));
                            if ((gnssDataStore.backlogIndex = index + 1) == 10) {
                                gnssDataStore.backlogIndex = 0;
                            }
                        }
                        TrackingService trackingService8 = this.host;
                        // Headings are computed only when configureSensors left sensors active.
                        if (trackingService8.logHelper.decoders2.sensorsActive) {
                            trackingService8.headingSensor.computeHeading(gpsFix);
                        }
                        LogWriter outputWriter = this.logWriter;
                        // A writer that fails to write is closed at once, which also resets
                        // logState and reports its error.
                        if (outputWriter != null && !outputWriter.writeIfDue(gpsFix)) {
                            this.closeLogWriter();
                        }
                        // Flag 0x40000 marks a position to publish as an Android location. Bearing
                        // and pitch come from satelliteData scaled by 1/100000, so 4500000 gives
                        // 45.0; they are 0 without that data.
                        if ((gpsFix.fixFlags & 0x40000) > 0) {
                            TrackingService trackingService9 = this.host;
                            HeaderParser orientation = trackingService9.satelliteData;
                            float pitch;
                            if (orientation != null) {
                                gpsFix.bearing = orientation.lengthField / 100000.0F;
                                pitch = orientation.timeStamp / 100000.0F;
                            } else {
                                pitch = 0.0F;
                                gpsFix.bearing = 0.0F;
                            }
                            gpsFix.pitch = pitch;
                            gpsFix.fillLocation(trackingService9.timeSource, trackingService9.settings.serviceMode);
                            TrackingService trackingService10 = this.host;
                            // With serviceMode 2 or more, bit 2 adds the firmware name and bit 4
                            // adds the NTRIP client state as location extras.
                            if (trackingService10.settings.serviceMode >= 2) {
                                Bundle extras = trackingService10.timeSource.getExtras();
                                TrackingService trackingService11 = this.host;
                                if ((trackingService11.settings.serviceMode & 2) > 0) {
                                    extras.putString("FwVer", trackingService11.logHelper.espInfoDecoder.name);
                                }
                                if ((this.host.settings.serviceMode & 4) > 0) {
                                    SessionListener sessionListener = this.ntripClient;
                                    if (sessionListener != null) {
                                        extras.putByte("NtirpStatus", (byte) sessionListener.getState());
                                        this.ntripClient.getState();
                                    }
                                }
                            }
                            // Installed test providers receive the location through pushLocation;
                            // otherwise it is only published to in-app observers.
                            if (dataServerConfig.testProviderMask != 0) {
                                dataServerConfig.pushLocation(this.host.timeSource);
                            } else {
                                this.host.timeSource.publish();
                            }
                        }
                        fixCount++;
                        // Seconds come from the position timestamp when flag 0x20000 is set,
                        // otherwise from the wall clock. A second boundary triggers the
                        // once-per-second updates below.
                        long second = ((gpsFix.fixFlags & 0x20000) > 0 ? gpsFix.timestampMs : System.currentTimeMillis()) / 1000L;
                        if (second != lastSecond) {
                            // Rates above 0.7 Hz are rounded to whole numbers; lower rates are
                            // truncated to two decimals. 10 positions in 1 s give 10; 1 in 3 s
                            // gives 0.33.
                            float fixRate = (float) fixCount / (second - lastSecond);
                            GnssDataStore rateStore;
                            float rounded;
                            if (fixRate > 0.7) {
                                rateStore = this.host.logHelper.decoders2;
                                rounded = (int) (fixRate + 0.5F);
                            } else {
                                rateStore = this.host.logHelper.decoders2;
                                rounded = (int) (fixRate * 100.0F) / 100.0F;
                            }
                            rateStore.updateRate = rounded;
                            rateStore.notifyChanged();
                            TrackingService trackingService9 = this.host;
                            // The shared location copy, beeper and mock-active flag are refreshed
                            // once per second, not once per position.
                            trackingService9.logHelper.decoders2.mockActive = this.providerState.testProviderMask != 0;
                            trackingService9.locationData.copyFrom(gpsFix);
                            this.host.locationData.publish();
                            this.host.beeper.updateRtkStatus(gpsFix.getDimensions());
                            // A position from PPP output is not reset here.
                            if (!fromPpp) {
                                gpsFix.reset();
                            }
                            TrackingService trackingService10 = this.host;
                            // bluetoothKeepAlive sends a poll once per second.
                            if (trackingService10.settings.bluetoothKeepAlive) {
                                trackingService10.dataSource.sendPoll();
                            }
                            // Status mirroring for the network clients also runs once per second,
                            // from the same boundary.
                            this.updateNtripStatus();
                            lastSecond = second;
                            fixCount = 0;
                        }
                    } else if (!GpsFix.isFixMessage(header)) {
                        // Frames that are not position messages are routed by kind: satellite
                        // lists, satellite/status records, receiver messages, time, orientation,
                        // status/battery, list packets, acknowledgements and RTCM station frames.
                        if (MessageRouter.isLocationMessage(header, payload)) {
                            synchronized (this.host.statusData) {
                                this.host.locationSink.parseSatellites(payload);
                                this.host.locationSink.publish();
                            }
                        } else {
                            int protocolVersion = this.host.settings.rateDivisor;
                            // Satellite messages are classified using rateDivisor. Type 2
                            // refreshes lastFixTime, and type 4 also feeds the watchdog together
                            // with the current RTK state.
                            if (MessageRouter.isSatelliteMessage(protocolVersion, header, payload)) {
                                if (header.type == 2) {
                                    this.lastFixTime = System.currentTimeMillis();
                                }
                                if (header.type == 4) {
                                    TrackingService trackingService7 = this.host;
                                    GpsLogger surveyMonitor = trackingService7.watchdog;
                                    if (surveyMonitor != null && !surveyMonitor.processed) {
                                        surveyMonitor.feedBuffer(payload, header, trackingService7.locationData.hasCarrierFix(),
                                                this.host.locationData.extraFlags == 1);
                                    }
                                }
                                // lengthHigh 67 goes to the status data's inner store; other
                                // satellite frames use the general parser, with RTK and fixed
                                // flags passed only for type 4.
                                if (header.lengthHigh == 67) {
                                    GpsLogger surveyMonitor = this.host.watchdog;
                                    if (surveyMonitor != null && !surveyMonitor.processed) {
                                        surveyMonitor.processBuffer(payload);
                                    }
                                    synchronized (this.host.statusData) {
                                        this.host.statusData.store.parse(payload);
                                    }
                                } else {
                                    boolean rtk;
                                    boolean fixed;
                                    if (header.type == 4) {
                                        rtk = this.host.locationData.hasCarrierFix();
                                        if (this.host.locationData.extraFlags == 1) {
                                            fixed = true;
                                        } else {
                                            fixed = false;
                                        }
                                    } else {
                                        rtk = false;
                                        fixed = false;
                                    }
                                    synchronized (this.host.statusData) {
                                        if (this.host.statusData.parse(payload, header, rtk, fixed) != null) {
                                            this.host.statusData.publish();
                                        }
                                    }
                                }
                            } else if (MessageRouter.isReceiverMessage(header)) {
                                // A firmware-version frame (type 2, lengthLow 6, lengthHigh -85)
                                // is consumed by ppsWatcher when present, and the labeled break
                                // skips all further routing for it.
                                FirmwareVersionMessage firmwareVersionMessage = this.ppsWatcher;
                                if (firmwareVersionMessage != null) {
                                    androidx.lifecycle.MutableLiveData versionData = FirmwareVersionMessage.firmwareStatus;
                                    if (header.type == 2 && header.lengthLow == 6 && header.lengthHigh == -85) {
                                        firmwareVersionMessage.read(payload);
                                        break handled;
                                    }
                                }
                                // Frames with lengthHigh -86 carry host and mount strings.
                                // clientHostType 2 copies them into the client settings, 1 into
                                // the server settings; any other value ignores them.
                                if (header.type == 2 && header.lengthLow == 6 && header.lengthHigh == -86) {
                                    ExtendedPacket deviceNameMessage = new ExtendedPacket();
                                    deviceNameMessage.read(payload);
                                    ConnectionConfig ntripSettings = this.host.settings.receiverState;
                                    int type = ntripSettings.clientHostType;
                                    if (type == 2) {
                                        ntripSettings.ntripHost = new String(deviceNameMessage.thirdBlock).trim();
                                        this.host.settings.receiverState.ntripMountpoint = new String(deviceNameMessage.fourthBlock).trim();
                                    } else if (type == 1) {
                                        ntripSettings.ntripServerHost = new String(deviceNameMessage.thirdBlock).trim();
                                        this.host.settings.receiverState.ntripServerMountpoint = new String(deviceNameMessage.fourthBlock).trim();
                                    }
                                    TrackingService.copySettingsToStatus(this.host);
                                } else if (this.host.logHelper.decodeMessage(payload, header) == 117) {
                                    TrackingService trackingService7 = this.host;
                                    if (trackingService7.logHelper.receiverTime.fixType == 1) {
                                        trackingService7.dataSource.requestConfig();
                                    }
                                }
                            } else if (MessageRouter.isTimeMessage(header)) {
                                // Time frames update the host's lazily created RtcmFrame, and the
                                // response is applied to statusRecord only when P2P is off.
                                TrackingService trackingService7 = this.host;
                                if (trackingService7.locationSource == null) {
                                    trackingService7.locationSource = new RtcmFrame();
                                }
                                trackingService7.locationSource.read(payload);
                                TrackingService trackingService8 = this.host;
                                if (!trackingService8.settings.receiverState.p2pEnabled) {
                                    trackingService8.statusRecord.applyResponse(trackingService8.locationSource);
                                }
                            } else {
                                ObservableSource gnssMessage;
                                if (MessageRouter.isOrientationMessage(header)) {
                                    this.host.satelliteData.parseHeader(payload);
                                    gnssMessage = this.host.satelliteData;
                                    gnssMessage.publish();
                                } else if (!MessageRouter.isStatusMessage(header)) {
                                    // List packets go to the host's log writer rather than this
                                    // handler's. A positive append sets event flag 33554432 (mask
                                    // 8).
                                    if (ListPacket.isValidHeader(header)) {
                                        TrackingService trackingService7 = this.host;
                                        if (trackingService7.logWriter.append(payload, trackingService7.context) > 0) {
                                            this.host.setEventFlag(33554432, 8);
                                        }
                                    } else if (UbxStatusFlagMessage.isAck(header)) {
                                        // Acknowledgements are interpreted only when the data
                                        // source decodes messages, and only for class 6. Ids -83,
                                        // -81 and -84 (the last only with pendingRequest 4194304)
                                        // map to broadcasts 126, 129 and 130.
                                        if (this.host.dataSource.shouldDecode()) {
                                            this.configDecoder.read(payload);
                                            UbxStatusFlagMessage flagMessage = this.configDecoder;
                                            byte classId = flagMessage.flagA;
                                            if (classId == 6) {
                                                byte messageId = flagMessage.flagB;
                                                if (messageId == -83) {
                                                    this.host.broadcastStatus(126, flagMessage.enabled ? 1 : 0);
                                                    this.host.setEventFlag(512, 4);
                                                } else if (messageId == -81) {
                                                    this.host.broadcastStatus(129, flagMessage.enabled ? 1 : 0);
                                                } else {
                                                    TrackingService trackingService7 = this.host;
                                                    if (trackingService7.pendingRequest == 4194304 && messageId == -84) {
                                                        trackingService7.pendingRequest = 0;
                                                        trackingService7.broadcastStatus(130, flagMessage.enabled ? 1 : 0);
                                                    } else if (!flagMessage.enabled && messageId != -82 && messageId != -77) {
                                                        // A negative acknowledgement for any other id except
                                                        // -82 and -77 posts error 204. The text shows the
                                                        // class in decimal and the id as unsigned hex; class
                                                        // 6 with id -118 gives "6-8A".
                                                        TrackingService.postError(trackingService7, 204,
                                                                String.format("Config error occured. Please config again! %d-%02X",
                                                                        Integer.valueOf(classId & 0xff),
                                                                        Integer.valueOf(this.configDecoder.flagB & 0xff)));
                                                    }
                                                }
                                            }
                                        }
                                    } else if (UbxStatusMessage.matchesAck(header)) {
                                        // Only frames with flags set update lastAck, which gates
                                        // onData, and broadcast 203 with the flag value.
                                        this.ubxParser.read(payload);
                                        if (this.ubxParser.hasFlags()) {
                                            byte state = this.ubxParser.flags;
                                            this.lastAck = state == 1;
                                            this.host.broadcastStatus(203, state);
                                        }
                                    } else {
                                        GeoPosition geoPosition = this.rtcmMessage;
                                        // Type-3 frames numbered 1005 or 1006 update the station
                                        // position from the receiver's own output and feed the
                                        // watchdog, the same way onData handles network frames.
                                        if (geoPosition != null && header.type == 3) {
                                            short rtcmType = header.sequence;
                                            if (rtcmType == 1005 || rtcmType == 1006) {
                                                geoPosition.decodeStation(payload.array(), header.dataLength, header.sequence == 1006);
                                                GpsLogger surveyMonitor = this.host.watchdog;
                                                if (surveyMonitor != null && !surveyMonitor.processed) {
                                                    GeoPosition position = this.rtcmMessage;
                                                    if (position.received) {
                                                        surveyMonitor.onReference(position);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    this.host.batteryData.parse(payload, header);
                                    gnssMessage = this.host.batteryData;
                                    gnssMessage.publish();
                                }
                            }
                        }
                    }
                }
                // Each pass, decoded or not, forwards type-1 text frames to the NMEA writer. After
                // a line containing REFPOS at a position above 0 in an active writer, the writer
                // also gets the status sentence built from the host's current location.
                if (header.type == 1 && this.serverClient != null) {
                    String line = new String(payload.array(), 0, header.dataLength);
                    this.serverClient.writeSentence(line);
                    if (this.serverClient.active && line.indexOf("REFPOS") > 0) {
                        LogWriter outputWriter = this.serverClient;
                        TrackingService trackingService7 = this.host;
                        outputWriter.writeSentence(trackingService7.statusData.buildSentence(trackingService7.locationData));
                    }
                }
                SessionListener sessionListener = this.ntripClient;
                // The NTRIP client receives every frame only when ntripSrvOnWifi is set.
                if (sessionListener != null && this.host.settings.ntripSrvOnWifi) {
                    sessionListener.process(payload.array(), header, this.host.statusRecord);
                }
                if (this.nmeaClient != null) {
                    TrackingService trackingService7 = this.host;
                    // When sensors are active, type-1 frames have their speed patched with the
                    // sensor's last heading before the NMEA sinks receive them.
                    if (trackingService7.logHelper.decoders2.sensorsActive && header.type == 1) {
                        NmeaUtil.patchSpeed(header, payload, (float) trackingService7.headingSensor.headingState.lastHead);
                    }
                    this.nmeaClient.process(payload.array(), header, null);
                }
                SessionListener correction = this.correctionClient;
                if (correction != null) {
                    correction.process(payload.array(), header, this.host.statusRecord);
                }
                SessionListener rawLog = this.rawRecorder;
                if (rawLog != null) {
                    rawLog.process(payload.array(), header, this.host.statusRecord);
                }
                RtcmOutput rtcmOutput = this.rtcmStream;
                // With qzssMadoca the raw frame was already sent to rtcmStream before PPP
                // processing, so it is not sent again here.
                if (rtcmOutput != null && !this.host.settings.qzssMadoca) {
                    rtcmOutput.send(payload.array(), header, this.host.statusRecord);
                }
                TrackingService trackingService7 = this.host;
                // The bytes read are added on every pass, including extra passes from PPP output.
                trackingService7.logHelper.decoders2.addBytes(read, trackingService7.statsEnabled);
                EventDispatcher.dispatch(this.host.eventMap);
                // Pulling the next PPP line without waiting decides whether the do-while runs
                // again with that line as payload.
                MadocaPppClient madocaPppClient = this.pppEngine;
                if (madocaPppClient != null && madocaPppClient.readNextLine(false) > 0) {
                    payload = this.pppEngine.getBuffer();
                    header = this.pppEngine.nmeaBuffer;
                    fromPpp = true;
                } else {
                    fromPpp = false;
                }
                // A host log writer error raises event flag 33554432 (mask 8) after each pass.
                if (this.host.logWriter.hasError()) {
                    this.host.setEventFlag(33554432, 8);
                }
            } while (fromPpp);
        }
        TrackingService trackingService5 = this.host;
        int result;
        // An aborted transport stops the service (result 0). Any other end of input returns 101,
        // so handleMessage may reconnect.
        if (trackingService5.gpsSource.aborted) {
            trackingService5.running = false;
            result = 0;
        } else {
            result = 101;
        }
        trackingService5.logHelper.moduleStatus.finish();
        return result;
    }

    /**
     * Installs the mock providers requested by logCount, bit 1 gps, 2 network, 4 fused and 8
     * fused-client mock mode, and records them in testProviderMask. Nothing changes when the
     * recorded mask already equals the request; a request of 0 or less removes them.
     */
    public final void configureTestProviders() {
        int mask = this.host.settings.logCount;
        DataServerConfig dataServerConfig = this.providerState;
        if (mask > 0) {
            if (dataServerConfig.testProviderMask != mask) {
                dataServerConfig.close();
                if (mask != 0) {
                    // The fused test provider (bit 4) is always added to a nonzero request.
                    mask |= 4;
                }
                dataServerConfig.testProviderMask = 0;
                int sdk = Build.VERSION.SDK_INT;
                // From API 31 on, if the gps provider is not present, bit 1 is dropped and fused
                // used instead. A request of 1 becomes 5, then 4.
                int effective = sdk >= 31 && !ApiCompat.hasGpsProvider((LocationManager) dataServerConfig.locationManager)
                        ? mask & ~1 | 4 : mask;
                int gps = effective & 1;
                if (gps > 0) {
                    dataServerConfig.testProviderMask |= 1;
                    try {
                        ((LocationManager) dataServerConfig.locationManager)
                                .addTestProvider("gps", false, true, false, false, true, true, true, 3, 1);
                        if (gps > 0) {
                            ((LocationManager) dataServerConfig.locationManager).setTestProviderEnabled("gps", true);
                        }
                    } catch (Exception exception) {
                        // An "already exists" failure is tolerated and the bit stays set. Any
                        // other failure clears the bit and rethrows, ending runSession with code
                        // 104.
                        if (exception.getMessage() == null || exception.getMessage().indexOf("already exists") <= 0) {
                            dataServerConfig.testProviderMask &= ~1;
                            throw exception;
                        }
                    }
                }
                // On API 31 and above, the network test provider copies the properties of the real
                // network provider.
                if ((effective & 2) > 0) {
                    dataServerConfig.testProviderMask |= 2;
                    try {
                        if (Build.VERSION.SDK_INT >= 31) {
                            ProviderProperties properties = ApiCompat.getNetworkProviderProperties((LocationManager) dataServerConfig.locationManager);
                            ApiCompat.addTestProvider((LocationManager) dataServerConfig.locationManager, properties);
                        } else {
                            ((LocationManager) dataServerConfig.locationManager)
                                    .addTestProvider("network", false, false, false, false, true, true, true, 1, 1);
                        }
                        ((LocationManager) dataServerConfig.locationManager).setTestProviderEnabled("network", true);
                    } catch (Exception exception) {
                        if (exception.getMessage() == null || exception.getMessage().indexOf("already exists") <= 0) {
                            dataServerConfig.testProviderMask &= ~2;
                            throw exception;
                        }
                    }
                }
                if ((effective & 4) > 0) {
                    dataServerConfig.testProviderMask |= 4;
                    try {
                        ((LocationManager) dataServerConfig.locationManager)
                                .addTestProvider("fused", false, false, true, false, true, true, true, 1, 1);
                        ((LocationManager) dataServerConfig.locationManager).setTestProviderEnabled("fused", true);
                    } catch (Exception exception) {
                        if (exception.getMessage() == null || exception.getMessage().indexOf("already exists") <= 0) {
                            dataServerConfig.testProviderMask &= ~4;
                            throw exception;
                        }
                    }
                }
                // Mock mode on the fused client is requested and this thread spins until the task
                // completes. getResult then rethrows a task failure, which reaches runSession's
                // catch.
                if ((effective & 8) > 0) {
                    FusedLocationProviderClient locationClient = (FusedLocationProviderClient) dataServerConfig.provider;
                    if (locationClient != null) {
                        Task pendingTask = locationClient.setMockMode(true);
                        // wait until the mock mode request has completed
                        while (true) {
                            boolean complete;
                            synchronized (pendingTask) {
                                complete = pendingTask.isComplete();
                            }
                            if (complete) {
                                pendingTask.getResult();
                                break;
                            }
                        }
                    }
                    dataServerConfig.testProviderMask |= 8;
                }
            }
        } else {
            dataServerConfig.close();
        }
    }

    /**
     * Reopens the NMEA writer. It closes and reports any previous one, then opens a new NmeaWriter
     * when message output is selected and app logging is enabled. It returns 4 when the writer
     * opened and 0 otherwise, and mirrors the result into moduleStatus.serverActive.
     */
    public final int startNmeaWriter(boolean announce) {
        LogWriter current = this.serverClient;
        String empty = "";
        int disabled = 0;
        TrackingService trackingService = this.host;
        // A previous writer's error is posted as 104 before it is finished, so the message is not
        // lost when the writer is dropped.
        if (current != null) {
            if (!current.errorMessage.equals("")) {
                TrackingService.postError(trackingService, 104, this.serverClient.errorMessage);
            }
            this.serverClient.finish();
            this.serverClient = null;
            ModuleStatus moduleStatus = trackingService.logHelper.moduleStatus;
            if (moduleStatus.serverActive) {
                moduleStatus.serverActive = false;
                moduleStatus.notifyChanged();
            }
        }
        ReceiverConfig streamSettings = trackingService.settings.messageFilter;
        int result;
        boolean opened;
        // Output needs a nonzero low 16 bits in btMsgs or btMsgsExt, plus appMsgLog or appRawLog;
        // otherwise no writer is created.
        if ((streamSettings.btMsgs & 0xffff) <= 0 && (streamSettings.btMsgsExt & 0xffff) <= 0
                || !streamSettings.appMsgLog && !streamSettings.appRawLog) {
            result = 0;
            opened = false;
        } else {
            NmeaWriter nmeaWriter = new NmeaWriter(trackingService.context);
            nmeaWriter.active = false;
            this.serverClient = nmeaWriter;
            opened = nmeaWriter.start(trackingService.settings.logSettings);
            // With announce set, the waypoint obsMethod "indirect" activates REFPOS augmentation
            // and writes a header sentence first.
            if (announce && trackingService.logHelper != null) {
                WaypointSettings outputPrefs = new WaypointSettings(null);
                outputPrefs.load(trackingService.context);
                this.serverClient.active = outputPrefs.obsMethod.equals("indirect");
                if (this.serverClient.active) {
                    Object[] objectArray = new Object[3];
                    objectArray[0] = trackingService.settings.measureRate;
                    objectArray[1] = trackingService.settings.ubxMinElevation;
                    StringBuilder builder = new StringBuilder().append(trackingService.settings.bluetoothPairedName).append(" ");
                    TextPacket receiverInfo = trackingService.logHelper.textPacket;
                    // The receiver label is the paired name plus the 8 characters starting at
                    // "HPG" in the receiver info text, or the name alone if "HPG" is absent.
                    int index = receiverInfo.lines.indexOf("HPG");
                    objectArray[2] = builder.append(index != -1 ? receiverInfo.lines.substring(index, index + 8) : empty).toString();
                    String sentence = String.format("$GNTXT,1,1,07,BIZ_F,%d,%d,%s", objectArray);
                    // NmeaUtil.withChecksum adds the checksum to the header sentence before it is
                    // written.
                    String withChecksum = NmeaUtil.withChecksum(sentence.length(), sentence);
                    this.serverClient.writeSentence(withChecksum);
                }
            }
            result = 4;
        }
        ModuleStatus moduleStatus = trackingService.logHelper.moduleStatus;
        if (moduleStatus.serverActive != opened) {
            moduleStatus.serverActive = opened;
            moduleStatus.notifyChanged();
        }
        return trackingService.logHelper.moduleStatus.serverActive ? result : disabled;
    }

    /**
     * Restarts the incoming correction client and returns whether its start succeeded. It is
     * enabled when NTRIP is on and serviceFlags.srvOnWifi is off; a failed start or a disabled
     * state leaves ntripClient null.
     */
    public final boolean startStreams() {
        SessionListener current = this.ntripClient;
        boolean started = false;
        boolean exists;
        if (current != null) {
            exists = true;
        } else {
            exists = false;
        }
        TrackingService trackingService = this.host;
        ReceiverSettings settings = trackingService.settings;
        boolean enabled;
        if (settings.receiverState.isNtripOn() && !settings.serviceFlags.srvOnWifi) {
            enabled = true;
        } else {
            enabled = false;
        }
        if (enabled) {
            // A running client is stopped and waited for in 10 ms steps until it reports closed,
            // so the new client never overlaps the old one.
            if (exists) {
                this.ntripClient.stop();
                while (this.ntripClient.isOpen()) {
                    BleTransport.sleep(10);
                }
                this.ntripClient = null;
            } else {
                started = exists;
            }
            if (started) {
                return started;
            }
            ReceiverSettings receiverSettings = trackingService.settings;
            ConnectionConfig ntripSettings = receiverSettings.receiverState;
            // Transport choice: P2P uses a WebRTC session with the peer id, ntripSrvOnWifi uses
            // the Wi-Fi connector, and otherwise a plain NtripClient carries the app version
            // string.
            if (ntripSettings.p2pEnabled) {
                String deviceAddress = ntripSettings.p2pPeerId;
                Context context = trackingService.context;
                WebRtcSession localClient = new WebRtcSession(context, deviceAddress);
                localClient.dataHandler = this;
                this.ntripClient = localClient;
            } else if (receiverSettings.ntripSrvOnWifi) {
                Context context = trackingService.context;
                TileSource.getAppVersion(context);
                WifiNetworkConnector wifiClient = new WifiNetworkConnector();
                wifiClient.connection = null;
                wifiClient.settings = null;
                wifiClient.options = receiverSettings;
                // The Wi-Fi connector turns Wi-Fi on if needed and creates a network manager for
                // the configured SSID and password, linked back to the connector.
                if (receiverSettings.ntripSrvOnWifi) {
                    WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
                    if (!wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(true);
                    }
                    WifiSettings wifiSettings = receiverSettings.serviceFlags.wifi;
                    String ssid = wifiSettings.ssid;
                    String password = wifiSettings.password;
                    (wifiClient.settings = new WifiNetworkManager(context, ssid, password)).connector = wifiClient;
                }
                wifiClient.dataHandler = this;
                this.ntripClient = wifiClient;
            } else {
                String deviceName = TileSource.getAppVersion(trackingService.context);
                NtripClient client = new NtripClient(receiverSettings, deviceName, null);
                client.dataHandler = this;
                this.ntripClient = client;
            }
            started = this.ntripClient.start();
            if (started) {
                return started;
            }
        } else {
            if (enabled) {
                return exists;
            }
            if (!exists) {
                return started;
            }
            // Disabling stops the old client and sets state 0 in statusRecord, whereas
            // stopNtripClient uses 6.
            this.ntripClient.stop();
            trackingService.statusRecord.setState(0, true);
        }
        this.ntripClient = null;
        return started;
    }

    /**
     * Rebuilds the outgoing correction server from serviceMask bits 0x10 and 8. It returns true
     * whenever a server object exists, even if its start failed; a successful start broadcasts 109
     * with the mask.
     */
    public final boolean startCorrectionServer() {
        TrackingService trackingService = this.host;
        ReceiverSettings settings = trackingService.settings;
        int flags = settings.serviceMask;
        boolean started = false;
        boolean requested;
        if ((flags & 0x18) != 0) {
            requested = true;
        } else {
            requested = false;
        }
        // When bit 8 is set, srvOnWifi disables the server even if bit 0x10 is also set. Otherwise
        // either bit enables it.
        if (requested && (flags & 8) > 0 ? !settings.serviceFlags.srvOnWifi : requested) {
            SessionListener current = this.correctionClient;
            if (current != null) {
                current.stop();
                this.correctionClient = null;
            }
            SessionListener existing = this.correctionClient;
            SessionListener server;
            if (existing == null) {
                ReceiverSettings receiverSettings = trackingService.settings;
                int outputFlags = receiverSettings.serviceMask;
                SessionListener created;
                // Bit 0x10 uses a WebRTC rover session in P2P mode, otherwise a TcpServerThread on
                // the server port and host that frames output with FrameEncoder 3 under the
                // configured mount point.
                if ((outputFlags & 0x10) > 0) {
                    ConnectionConfig ntripSettings = receiverSettings.receiverState;
                    if (ntripSettings.p2pEnabled) {
                        String deviceAddress = ntripSettings.p2pPeerId;
                        Context context = trackingService.context;
                        created = new WebRtcRoverSession(context, deviceAddress);
                    } else {
                        String serverHost = ntripSettings.ntripServerHost;
                        int port = ntripSettings.ntripServerPort;
                        String mountPoint = ntripSettings.ntripServerMountpoint;
                        String user = ntripSettings.ntripServerKey;
                        String password = ntripSettings.ntripServerPassword;
                        TcpServerThread serverThread = new TcpServerThread(port, "TcpServerThread", serverHost);
                        created = serverThread;
                        serverThread.encoder = new FrameEncoder(3);
                        serverThread.mountPoint = mountPoint;
                    }
                    this.correctionClient = created;
                } else if ((outputFlags & 8) > 0 && !receiverSettings.serviceFlags.srvOnWifi) {
                    NtripMountInfo serverSettings = receiverSettings.createNtripMountInfo();
                    // ntripServerHostType makes the mount point the receiver ID from
                    // getReceiverIdHex, which also stores it in statusRecord.
                    if (trackingService.settings.receiverState.ntripServerHostType) {
                        serverSettings.mountpoint = this.getReceiverIdHex();
                    }
                    ConnectionConfig ntripSettings = trackingService.settings.receiverState;
                    String serverHost = ntripSettings.ntripServerHost;
                    int port = ntripSettings.ntripServerPort;
                    String password = ntripSettings.ntripServerPassword;
                    String deviceName = TileSource.getAppVersion(trackingService.context);
                    ReceiverSettings receiverSettings2 = trackingService.settings;
                    ConnectionConfig ntripSettings2 = receiverSettings2.receiverState;
                    boolean sendGga = ntripSettings2.rtcm1008Out && !receiverSettings2.rzsDevice;
                    boolean useReceiverId = ntripSettings2.ntripServerHostType;
                    NtripConnection ntripServer = new NtripConnection(serverHost, port);
                    created = ntripServer;
                    ntripServer.firstPoll = true;
                    ntripServer.mountInfo = serverSettings;
                    ntripServer.username = password;
                    ntripServer.agentVersion = deviceName;
                    ntripServer.sendEmptyFrame = sendGga;
                    ntripServer.authEnabled = useReceiverId;
                    this.correctionClient = created;
                }
                server = this.correctionClient;
                if (server == null) {
                    return this.correctionClient != null ? true : started;
                }
            } else {
                if (!existing.isStopped()) {
                    return this.correctionClient != null ? true : started;
                }
                server = this.correctionClient;
            }
            if (server.start()) {
                trackingService.broadcastStatus(109, trackingService.settings.serviceMask);
            }
        } else {
            // Disabling stops the server and sets state 6 in statusRecord.
            SessionListener current = this.correctionClient;
            if (current != null) {
                current.stop();
                trackingService.statusRecord.setState(6, true);
                this.correctionClient = null;
            }
        }
        return this.correctionClient != null ? true : started;
    }

    /**
     * Ends the current track segment. It writes the segment footer and flushes, records any error
     * message on the writer, moves it to phase 2 and sets logState 10. The writer stays open so
     * startLogging can begin a new segment on the next connection.
     */
    public final void stopLogger() {
        TrackWriter trackWriter = this.logWriter;
        if (trackWriter != null) {
            StringBuilder buffer = trackWriter.buffer;
            try {
                buffer.setLength(0);
                trackWriter.endSegment(buffer);
                if (buffer.length() > 0) {
                    trackWriter.write(buffer.toString());
                }
                try {
                    OutputStreamWriter writer = trackWriter.writer;
                    if (writer != null) {
                        writer.flush();
                    }
                } catch (IOException ioException) {
                    if (ioException.getMessage() != null) {
                        trackWriter.errorMessage = ioException.getMessage();
                    }
                }
                // Phase 2 is set on success and on failure alike, so the next startLogging always
                // gets a chance to begin a segment.
                trackWriter.phase = 2;
            } catch (Exception exception) {
                if (exception.getMessage() != null) {
                    trackWriter.errorMessage = exception.getMessage();
                }
                trackWriter.phase = 2;
            }
            ModuleStatus moduleStatus = this.host.logHelper.moduleStatus;
            if (moduleStatus.logState != 10) {
                moduleStatus.logState = 10;
                moduleStatus.notifyChanged();
            }
        }
    }

    /**
     * Rebuilds the RTCM output when movingBaseFlags bit 0x10 is set and returns whether it
     * started, mirrored in moduleStatus.rtcmActive. keep=true returns true and leaves everything
     * untouched.
     */
    public final boolean startRtcmOutput(boolean keep) {
        if (keep) {
            return true;
        }
        RtcmOutput current = this.rtcmStream;
        TrackingService trackingService = this.host;
        if (current != null) {
            current.stop();
            this.rtcmStream = null;
            ModuleStatus moduleStatus = trackingService.logHelper.moduleStatus;
            if (moduleStatus.rtcmActive) {
                moduleStatus.rtcmActive = false;
                moduleStatus.notifyChanged();
            }
        }
        // The new output has auto-reconnect enabled and targets the host's rtcmTarget. It is
        // stored even if start failed, so teardown still stops it.
        if ((trackingService.settings.receiverState.movingBaseFlags & 0x10) != 0) {
            Context context = trackingService.context;
            RtcmOutput rtcmOutput = new RtcmOutput();
            rtcmOutput.connection = null;
            rtcmOutput.address = "";
            rtcmOutput.autoReconnect = true;
            rtcmOutput.lastError = "";
            rtcmOutput.context = context;
            rtcmOutput.target = trackingService.rtcmTarget;
            ModuleStatus moduleStatus = trackingService.logHelper.moduleStatus;
            boolean started = rtcmOutput.start();
            if (moduleStatus.rtcmActive != started) {
                moduleStatus.rtcmActive = started;
                moduleStatus.notifyChanged();
            }
            this.rtcmStream = rtcmOutput;
            return trackingService.logHelper.moduleStatus.rtcmActive;
        }
        // Without bit 0x10 the output is off and rtcmActive is cleared.
        ModuleStatus moduleStatus = trackingService.logHelper.moduleStatus;
        if (moduleStatus.rtcmActive) {
            moduleStatus.rtcmActive = false;
            moduleStatus.notifyChanged();
        }
        return false;
    }

    /**
     * Zeroes the read/write counters and stamps lastFixTime, which runPositionLoop uses as its
     * first rate-interval start.
     */
    public final void resetStats() {
        this.lastFixTime = System.currentTimeMillis();
        TrackingService trackingService = this.host;
        GnssDataStore gnssDataStore = trackingService.logHelper.decoders2;
        gnssDataStore.statsEnabled = trackingService.statsEnabled;
        System.currentTimeMillis();
        gnssDataStore.writeCount = 0L;
        gnssDataStore.readCount = 0L;
    }

    /**
     * Begins a track segment only when the writer is in phase 2, the state stopLogger leaves. The
     * writer moves to phase 3 and logState is set to the format. A failed header write or an
     * exception closes the writer instead.
     */
    public final void startLogging() {
        TrackWriter trackWriter = this.logWriter;
        if (trackWriter != null) {
            StringBuilder buffer = trackWriter.buffer;
            started:
            {
                try {
                    if (trackWriter.phase != 2) {
                        break started;
                    }
                    buffer.setLength(0);
                    // The header is written only when startSegment produced text; an empty header
                    // counts as success.
                    boolean written = trackWriter.startSegment(buffer);
                    if (written && buffer.length() > 0) {
                        written = trackWriter.write(buffer.toString());
                    }
                    trackWriter.phase = 3;
                    if (written) {
                        break started;
                    }
                } catch (Exception exception) {
                    if (exception.getMessage() != null) {
                        trackWriter.errorMessage = exception.getMessage();
                    }
                    if (trackWriter.phase == 2) {
                        trackWriter.phase = 3;
                    }
                }
                this.closeLogWriter();
                return;
            }
            TrackingService trackingService = this.host;
            ModuleStatus moduleStatus = trackingService.logHelper.moduleStatus;
            int format = trackingService.settings.logSettings.count;
            if (moduleStatus.logState != format) {
                moduleStatus.logState = format;
                moduleStatus.notifyChanged();
            }
        }
    }

    /**
     * Closes the track writer, posting any non-empty error as 104 first, and sets logState to 0.
     */
    public final void closeLogWriter() {
        LogWriter outputWriter = this.logWriter;
        if (outputWriter != null) {
            boolean failed = !outputWriter.errorMessage.equals("");
            TrackingService trackingService = this.host;
            if (failed) {
                TrackingService.postError(trackingService, 104, this.logWriter.errorMessage);
            }
            this.logWriter.finish();
            this.logWriter = null;
            ModuleStatus moduleStatus = trackingService.logHelper.moduleStatus;
            if (moduleStatus.logState != 0) {
                moduleStatus.logState = 0;
                moduleStatus.notifyChanged();
            }
        }
    }

    /**
     * Stops the incoming client, sets state 6 and clears the last error in statusRecord.
     */
    public final void stopNtripClient() {
        SessionListener sessionListener = this.ntripClient;
        if (sessionListener != null) {
            sessionListener.stop();
            TrackingService trackingService = this.host;
            NtripSession statusRecord = trackingService.statusRecord;
            if (statusRecord != null) {
                statusRecord.setState(6, true);
                trackingService.statusRecord.lastError = "";
            }
            this.ntripClient = null;
        }
    }

    /**
     * Stops the incoming client, plus the correction server when it is one of the three network
     * server types startCorrectionServer creates.
     */
    public final void stopNetworkClients() {
        this.stopNtripClient();
        SessionListener sessionListener = this.correctionClient;
        if (sessionListener != null && (sessionListener instanceof NtripConnection
                || sessionListener instanceof WebRtcRoverSession || sessionListener instanceof TcpServerThread)) {
            sessionListener.stop();
            TrackingService trackingService = this.host;
            NtripSession statusRecord = trackingService.statusRecord;
            if (statusRecord != null) {
                statusRecord.setState(6, true);
                trackingService.statusRecord.lastError = "";
            }
            this.correctionClient = null;
        }
    }

    /**
     * Copies the state and error of whichever client statusRecord.mode watches into statusRecord:
     * the incoming client for mode 1, the correction server otherwise. It does nothing if that
     * client is absent.
     */
    public final void updateNtripStatus() {
        TrackingService trackingService = this.host;
        NtripSession statusRecord = trackingService.statusRecord;
        if (statusRecord != null) {
            NtripSession target;
            SessionListener source;
            if (statusRecord.mode == 1) {
                SessionListener client = this.ntripClient;
                if (client == null) {
                    return;
                }
                statusRecord.setState(client.getState(), true);
                target = trackingService.statusRecord;
                source = this.ntripClient;
            } else {
                SessionListener server = this.correctionClient;
                if (server == null) {
                    return;
                }
                statusRecord.setState(server.getState(), true);
                target = trackingService.statusRecord;
                source = this.correctionClient;
            }
            target.lastError = source.getError();
        }
    }
}
