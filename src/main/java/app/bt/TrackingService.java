/*
 * Runs one receiver session and reports on it. setServiceRunning(true) loads ReceiverSettings and
 * picks a BLE or classic Bluetooth source plus a controller for the configured mode. It then
 * listens for screen on and off and starts GnssSessionHandler on a worker thread.
 * setServiceRunning(false) signals the controller, closes the source, waits for the thread and
 * reports the outcome. Codes and errors go out as two integer extras on the statusBroadcast and
 * errorBroadcast holders, posted through their liveData when one is set.
 */
package app.bt;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.ble.firmware.BleConnection;
import app.ble.firmware.BleGattManager;
import app.ble.firmware.BleTransport;
import app.ble.firmware.ResultHolder;
import app.device.DeviceController;
import app.events.EventFlags;
import app.gnss.EpochStatus;
import app.gnss.RawLogHeader;
import app.gnss.GpsFix;
import app.gnss.HeaderParser;
import app.gnss.NmeaParser;
import app.gnss.ObservableLocation;
import app.gnss.RtcmFrame;
import app.gnss.SatelliteListParser;
import app.link.LinkCallbacks;
import app.link.LinkErrorListener;
import app.extra.ExtraDataSource;
import app.result.LinkResult;
import app.util.SystemEventReceiver;
import tasks.ServiceTask;

import java.util.Map;
import java.util.UUID;

public final class TrackingService implements LinkCallbacks, LinkErrorListener
{
    /**
     * Start id of the running session, shared across instances; -1 while stopped.
     */
    public static int startId = -1;
    public ReceiverSettings settings;
    public GnssSessionHandler handler;
    public GpsLogger watchdog;
    public BleTransport gpsSource;
    public RtcmFrame locationSource;
    public SatelliteListParser locationSink;
    public DeviceController dataSource;
    public MessageDispatcher logHelper;
    public Looper looper;
    public HandlerThread workerThread;
    public ResultHolder statusBroadcast;
    public ResultHolder errorBroadcast;
    public Context context;
    public EventFlags eventMap;
    public NtripSession statusRecord;
    public int state;
    /**
     * Set on start and cleared on stop. A start while already running only raises event flag 2.
     */
    public boolean running;
    public SystemEventReceiver screenReceiver;
    public ServiceTask uiHandler;
    public ObservableLocation timeSource;
    public GpsFix locationData;
    public NmeaParser statusData;
    public HeaderParser satelliteData;
    public EpochStatus batteryData;
    public ExtraDataSource logWriter;
    public RawLogHeader rawLogHeader;
    public HeadingSensor headingSensor;
    public Beeper beeper;
    /** The serial-port service record the moving base's RTCM is offered under (RtcmOutput). */
    public final UUID rtcmTarget = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /** The link's byte counts and the satellite output on; DrGPSLocationService.setStopping sets it for a screen. */
    public boolean statsEnabled;
    public int pendingRequest;

    /** A stopped session with its status holders; the service sets context, settings and heading sensor. */
    public TrackingService() {
        this.statusBroadcast = new ResultHolder();
        this.errorBroadcast = new ResultHolder();
        this.eventMap = new EventFlags();
        this.logHelper = new MessageDispatcher();
        this.screenReceiver = new SystemEventReceiver(3, this);
        this.statusRecord = new NtripSession();
        this.locationSource = new RtcmFrame();
        this.locationSink = new SatelliteListParser();
        this.timeSource = new ObservableLocation("gps");
        this.locationData = new GpsFix();
        this.statusData = new NmeaParser();
        this.satelliteData = new HeaderParser();
        this.batteryData = new EpochStatus();
        this.logWriter = new ExtraDataSource();
        this.beeper = new Beeper();
    }
    
    /**
     * Needs settings, and the session handler for the empty-mountpoint server case, so it works
     * only after the service has started. It resets the record's channels and times, then fills
     * the mode, the server flag and the first error text from settings.
     */
    public static void copySettingsToStatus(final TrackingService trackingService) {
        if (trackingService.statusRecord == null) {
            trackingService.statusRecord = new NtripSession();
        }
        else {
            trackingService.statusRecord.resetChannels();
            final NtripSession nSessionInfo = trackingService.statusRecord;
            trackingService.statusRecord.startTime = System.currentTimeMillis();
            nSessionInfo.lastDataTime = trackingService.statusRecord.startTime;
        }
        if (trackingService.statusRecord != null) {
            final int mode = trackingService.settings.receiverState.mode;
            trackingService.statusRecord.isServer = trackingService.settings.serviceFlags.srvOnWifi;
            trackingService.statusRecord.mode = mode;
            final NtripSession nSessionInfo2 = trackingService.statusRecord;
            nSessionInfo2.resetChannels();
            final NtripSession nSessionInfo3 = trackingService.statusRecord;
            trackingService.statusRecord.startTime = System.currentTimeMillis();
            nSessionInfo3.lastDataTime = trackingService.statusRecord.startTime;
            // When serving over Wi-Fi, the device info text is shown as lastError; otherwise
            // lastError is cleared.
            if (trackingService.settings.serviceFlags.srvOnWifi) {
                trackingService.statusRecord.lastError = trackingService.settings.serviceFlags.deviceInfo.text;
            }
            else {
                trackingService.statusRecord.lastError = "";
            }
            final NtripSession statusRecord = trackingService.statusRecord;
            // With NTRIP on, the client host, port and mountpoint are used. A server-host-type
            // setup over Wi-Fi with an empty mountpoint takes the receiver id in hex instead.
            // Otherwise the NTRIP server fields are used.
            if (trackingService.settings.receiverState.isNtripOn()) {
                statusRecord.host = trackingService.settings.receiverState.ntripHost;
                statusRecord.port = trackingService.settings.receiverState.ntripPort;
                statusRecord.mountPoint = trackingService.settings.receiverState.ntripMountpoint;
                if (trackingService.settings.serviceFlags.srvOnWifi && trackingService.settings.receiverState.ntripServerHostType && statusRecord.mountPoint.equals("")) {
                    statusRecord.mountPoint = trackingService.handler.getReceiverIdHex();
                }
            }
            else {
                statusRecord.host = trackingService.settings.receiverState.ntripServerHost;
                statusRecord.port = trackingService.settings.receiverState.ntripServerPort;
                statusRecord.mountPoint = trackingService.settings.receiverState.ntripServerMountpoint;
            }
            // Peer-to-peer overrides both cases: the host becomes "P2P:" plus the peer id, with
            // port 0 and no mountpoint.
            if (trackingService.settings.receiverState.p2pEnabled) {
                trackingService.statusRecord.host = "P2P:" + trackingService.settings.receiverState.p2pPeerId;
                trackingService.statusRecord.port = 0;
                trackingService.statusRecord.mountPoint = "";
            }
        }
    }
    
    /**
     * Posts an error with code n and a second code of 0. The message extra is added only for a
     * non-empty s, and nothing is posted while liveData is null.
     */
    public static void postError(final TrackingService trackingService, final int n, final String s) {
        final ResultHolder errorBroadcast = trackingService.errorBroadcast;
        errorBroadcast.extras.putInt("jp.garmerix.KEY_EXTRA_CODE1", n);
        errorBroadcast.extras.putInt("jp.garmerix.KEY_EXTRA_CODE2", 0);
        if (s != "" && !s.equals("")) {
            errorBroadcast.extras.putString("ErrorMsg", s);
        }
        if (errorBroadcast.liveData != null) {
            errorBroadcast.liveData.postValue(errorBroadcast);
        }
    }
    
    /**
     * Queues a refresh on the UI task's handler when one is attached; any exception is dropped, so
     * a failed refresh never reaches the caller.
     */
    public static void postUiRefresh(final TrackingService trackingService) {
        trackingService.getClass();
        try {
            final ServiceTask uiHandler = trackingService.uiHandler;
            if (uiHandler != null) {
                ((Handler)uiHandler.handler).post(new androidx.activity.ActionRunnable(17, uiHandler));
            }
        }
        catch (Exception ex) {
        }
    }
    
    @Override
    public final void onDataReceived(final LinkResult result) {
    }
    
    @Override
    public final void onStatusChanged(final int n) {
    }
    
    @Override
    public final void onConnected() {
    }
    
    /**
     * Maps key values 0, 1, -1 and -2 to status codes 8, 9, 10 and 205, each with a second code of
     * 0; any other value broadcasts nothing. Returns true when the service is not running.
     */
    public final boolean handleKeyPress(final int n) {
        if (n == 0) {
            this.broadcastCodes(8, 0);
        }
        else if (n == 1) {
            this.broadcastCodes(9, 0);
        }
        else if (n == -1) {
            this.broadcastCodes(10, 0);
        }
        else if (n == -2) {
            this.broadcastCodes(205, 0);
        }
        return !this.running;
    }
    
    /**
     * Under the eventMap lock, ORs n into the flag bits and stores n2 as the value for key n, so a
     * later call with the same n replaces it. Example: (4, 1) sets bit 4 and maps 4 to 1.
     */
    public final void setEventFlag(final int n, final int n2) {
        final EventFlags eventMap = this.eventMap;
        synchronized (eventMap) {
            eventMap.flags |= n;
            ((Map)eventMap.values).put(n, n2);
        }
    }
    
    /**
     * Reuses the single statusBroadcast holder, so its extras hold the latest call; broadcastCodes
     * does the same.
     */
    public final void broadcastStatus(final int n, final int n2) {
        final ResultHolder statusBroadcast = this.statusBroadcast;
        statusBroadcast.extras.putInt("jp.garmerix.KEY_EXTRA_CODE1", n);
        statusBroadcast.extras.putInt("jp.garmerix.KEY_EXTRA_CODE2", n2);
        if (statusBroadcast.liveData != null) {
            statusBroadcast.liveData.postValue(statusBroadcast);
        }
    }
    
    public final void broadcastCodes(final int n, final int n2) {
        final ResultHolder statusBroadcast = this.statusBroadcast;
        statusBroadcast.extras.putInt("jp.garmerix.KEY_EXTRA_CODE1", n);
        statusBroadcast.extras.putInt("jp.garmerix.KEY_EXTRA_CODE2", n2);
        if (statusBroadcast.liveData != null) {
            statusBroadcast.liveData.postValue(statusBroadcast);
        }
    }
    
    /**
     * b true starts and b false stops. n is the start id, stored unless it is -1. b2 marks an
     * external start and turns on autoConnect.
     */
    public final void setServiceRunning(final int n, final boolean b, final boolean b2) {
        int stopResult = 0;
        if (b) {
            final boolean wasRunning = this.running;
            if (n != -1) {
                TrackingService.startId = n;
            }
            if (!wasRunning) {
                this.running = true;
                new Handler();
                this.settings = new ReceiverSettings(this.context);
                if (b2) {
                    this.settings.autoConnect = 1;
                }
                // A paired BLE device gets a BleConnection. If that connection has no GATT
                // manager, one is built here with the system Bluetooth adapter. Otherwise a
                // classic finder is used, which matches the RNBT- prefix in factory mode.
                if (this.settings.bluetoothPairedIsBle) {
                    final BleConnection bleConnection = new BleConnection("24:4C:AB:07:60:4A");
                    if (bleConnection.manager == null) {
                        final BleGattManager gattManager = new BleGattManager();
                        gattManager.connected = false;
                        gattManager.state = 0;
                        gattManager.handler = new Handler();
                        gattManager.gatt = null;
                        gattManager.address = "";
                        gattManager.context = this.context;
                        gattManager.adapter = ((BluetoothManager)this.context.getSystemService("bluetooth")).getAdapter();
                        bleConnection.manager = gattManager;
                    }
                    this.gpsSource = bleConnection;
                }
                else {
                    this.gpsSource = new BluetoothDeviceFinder(this.settings.bluetoothPairedName);
                    final BluetoothDeviceFinder bluetoothDeviceFinder = (BluetoothDeviceFinder)this.gpsSource;
                    bluetoothDeviceFinder.socket = null;
                    bluetoothDeviceFinder.rnbtFound = false;
                    bluetoothDeviceFinder.useRnbtPrefix = this.settings.factoryMode;
                }
                // The first matching setting wins: mode 0, then rzsDevice, then rtkMode, with
                // UbxGpsController as the fallback.
                if (this.settings.isMode(0)) {
                    this.dataSource = new DeviceController(this.settings, 9, this.gpsSource);
                }
                else if (this.settings.rzsDevice) {
                    this.dataSource = new ReceiverConfigurator(this.settings, this.gpsSource);
                }
                else if (this.settings.rtkMode) {
                    this.dataSource = new UbxConfigurator(this.settings, this.gpsSource);
                }
                else {
                    this.dataSource = new UbxGpsController(this.settings, this.gpsSource);
                }
                // One receiver is registered for both screen on and screen off; the stop path
                // unregisters it once.
                this.context.registerReceiver(this.screenReceiver, new IntentFilter("android.intent.action.SCREEN_ON"));
                this.context.registerReceiver(this.screenReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
                // getLooper waits until the thread has prepared its looper, so the handler can be
                // built right after start. The empty message sent to it begins the session.
                this.workerThread = new HandlerThread("WorkerThred", -4);
                this.workerThread.start();
                this.looper = this.workerThread.getLooper();
                (this.handler = new GnssSessionHandler(this, this.looper)).sendMessage(this.handler.obtainMessage());
            }
            else {
                this.eventMap.addFlag(2);
            }
            String.format("startCommand Pocess=%d, startId=%d started=%d isExternalStart=%d", android.os.Process.myPid(), n, wasRunning ? 1 : 0, b2 ? 1 : 0);
            return;
        }
        // Order matters in this block, because the outer catch drops any exception and skips every
        // later step. For example, unregisterReceiver throws when the receiver is not registered,
        // which would leave LogWriter.files and the heading sensor untouched.
        try {
            this.running = false;
            if (this.dataSource != null) {
                this.dataSource.stopRequested = true;
            }
            TrackingService.startId = -1;
            if (this.gpsSource != null) {
                this.gpsSource.close();
            }
            // stopResult stays 0 only when the worker thread is seen to end
            waitForThread: {
                try {
                    // quit ends the looper and interrupt wakes a sleeping thread. The thread is
                    // then polled every 10 ms, twice for up to 100 times, so the wait lasts about
                    // 2 s at most.
                    if (this.workerThread.isAlive()) {
                        this.workerThread.quit();
                        this.workerThread.interrupt();
                        for (int i = 0; i < 100; ++i) {
                            if (!this.workerThread.isAlive()) {
                                break waitForThread;
                            }
                            BleTransport.sleep(10);
                        }
                        this.workerThread.interrupt();
                        for (int i = 0; i < 100; ++i) {
                            if (!this.workerThread.isAlive()) {
                                break waitForThread;
                            }
                            BleTransport.sleep(10);
                        }
                    }
                }
                catch (Exception ex2) {}
                stopResult = 1;
            }
            this.logHelper.stop();
            // Status code 3 reports the stop, with a second code of 1 when the thread could not be
            // seen to end.
            this.broadcastStatus(3, stopResult);
            this.context.unregisterReceiver(this.screenReceiver);
            LogWriter.files.clear();
            if (this.headingSensor != null) {
                // Drops this session's reference to the heading sensor, which saves the last
                // heading when it was the last reference.
                this.headingSensor.release();
            }
        }
        catch (Exception ex2) {}
    }
}
