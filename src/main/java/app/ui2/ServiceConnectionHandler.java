/*
 * Binds four screens to the location service, with kind picking the host: 0 the main screen, 1 the
 * SD file screen, 2 the receiver diagnostic screen, any other value the camera screen. On connect
 * the binder is cast to ServiceBinder and its service stored on the host. For every host except
 * the SD file screen, the host's observers are then attached to sources reached through
 * DrGPSLocationService's static state, dispatcher and GPS state, with the host as lifecycle owner.
 * The main and diagnostic hosts then may start the service. Disconnect and binding death clear the
 * stored reference again.
 */
package app.ui2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;

import androidx.appcompat.app.AppCompatActivity;
import app.ble.firmware.ResultHolder;
import app.bt.ReceiverSettings;
import app.bt.TrackingService;
import app.gnss.ControlMessage;
import app.gnss.EspInfoDecoder;
import app.gnss.ObservableLocation;
import app.gnss.ObservableSource;
import app.gnss.TextPacket;
import app.status.GpsStatusSource;
import app.inspect.handlers.InspectMessageObserver;
import app.extra.ExtraDataSource;
import app.waypoint.DisplayViews;
import app.waypoint.SatelliteViews;
import app.waypoint.StatusObserver;
import app.waypoint.StatusViews;

import jp.garmerix.drgps.DrGPSLocationService;
import jp.garmerix.drgps.MainActivity;
import jp.garmerix.drgps.SDFileActivity;
import jp.garmerix.drgps.inspect.RecieverDiagnosticActivity;
import jp.garmerix.drgps.ui.camera.CameraActivity;

public final class ServiceConnectionHandler implements ServiceConnection {
    /**
     * Must match the real class of target. Every callback casts target by kind, so a wrong pairing
     * throws ClassCastException on the first callback.
     */
    public final int kind;
    public final AppCompatActivity target;

    public ServiceConnectionHandler(AppCompatActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        int kind = this.kind;
        AppCompatActivity target = this.target;
        switch (kind) {
            case 0:
                // The cast works only when the bound service returns a ServiceBinder. Any other
                // IBinder throws ClassCastException here.
                ServiceBinder proxy = (ServiceBinder) iBinder;
                MainActivity activity = (MainActivity) target;
                activity.locationService = proxy.service;
                MainActivityObserver handler = activity.statusObserver;
                MainActivityObserver exceptionHandler = activity.errorObserver;

                DrGPSLocationService service;
                service = activity.locationService;
                // getClass() throws NullPointerException when the binder carried no service, which
                // stops before any observer is attached. The later getClass() calls repeat this
                // check before each source is read.
                service.getClass();

                TrackingService service2 = DrGPSLocationService.state;
                ResultHolder statusBroadcast = service2.statusBroadcast;
                // Several sources create their MutableLiveData lazily, and it must exist before
                // observe is called. After the first bind the null check keeps the existing
                // instance, so later binds attach to the same LiveData.
                if (statusBroadcast.liveData == null) {
                    statusBroadcast.liveData = new MutableLiveData();
                }
                statusBroadcast.liveData.observe(activity, handler);
                ResultHolder errorBroadcast = service2.errorBroadcast;
                if (errorBroadcast.liveData == null) {
                    errorBroadcast.liveData = new MutableLiveData();
                }
                errorBroadcast.liveData.observe(activity, exceptionHandler);

                DrGPSLocationService service3 = activity.locationService;
                service3.getClass();
                GpsStatusSource statusSource = DrGPSLocationService.getDispatcher().decoders;
                StatusViews statusViews = activity.statusViews;
                StatusObserver primaryObserver = statusViews.primaryObserver;
                if (statusSource.liveData == null) {
                    statusSource.liveData = new MutableLiveData();
                }
                statusSource.liveData.observe(activity, primaryObserver);
                // postValue hands primaryObserver the source object itself, so the view gets a
                // first value without waiting for new data. Delivery happens later, on the main
                // thread.
                statusSource.liveData.postValue(statusSource);

                DrGPSLocationService service4 = activity.locationService;
                service4.getClass();
                ObservableSource locationData = DrGPSLocationService.state.locationData;
                // Each remaining block attaches one view's observer to one service source. Because
                // the activity is the lifecycle owner, all of them detach when the activity is
                // destroyed.
                DisplayViews displayViews = activity.displayViews;
                locationData.observe(activity, displayViews.gpsObserver);

                DrGPSLocationService service5 = activity.locationService;
                service5.getClass();
                DrGPSLocationService.state.satelliteData.observe(activity,
                        displayViews.sensorObserver);

                DrGPSLocationService service6 = activity.locationService;
                service6.getClass();
                DrGPSLocationService.state.batteryData.observe(activity,
                        displayViews.navObserver);

                DrGPSLocationService service7 = activity.locationService;
                service7.getClass();
                ObservableLocation timeSource = DrGPSLocationService.state.timeSource;
                MainActivityObserver locationObserver = activity.locationObserver;
                if (timeSource.liveData == null) {
                    timeSource.liveData = new MutableLiveData();
                }
                timeSource.liveData.observe(activity, locationObserver);

                DrGPSLocationService service8 = activity.locationService;
                service8.getClass();
                DrGPSLocationService.getDispatcher().decoders2
                        .observe(activity, statusViews.secondaryObserver);

                DrGPSLocationService service9 = activity.locationService;
                service9.getClass();
                DrGPSLocationService.state.statusRecord
                        .observe(activity, activity.ntripViews.statusRecordObserver);

                DrGPSLocationService service10 = activity.locationService;
                service10.getClass();
                DrGPSLocationService.getDispatcher().receiverTime
                        .observe(activity, (Observer) activity.svinController.sensorObserver);

                DrGPSLocationService service11 = activity.locationService;
                service11.getClass();
                TextPacket textPacket = DrGPSLocationService.getGpsState().textPacket;
                StatusObserver tertiaryObserver = statusViews.tertiaryObserver;
                if (textPacket.liveData == null) {
                    textPacket.liveData = new MutableLiveData();
                }
                textPacket.liveData.observe(activity, tertiaryObserver);

                DrGPSLocationService service12 = activity.locationService;
                service12.getClass();
                EspInfoDecoder espInfoDecoder = DrGPSLocationService.getDispatcher().espInfoDecoder;
                StatusObserver quaternaryObserver = statusViews.quaternaryObserver;
                if (espInfoDecoder.listener == null) {
                    espInfoDecoder.listener = new MutableLiveData();
                }
                espInfoDecoder.listener.observe(activity, quaternaryObserver);

                DrGPSLocationService service13 = activity.locationService;
                service13.getClass();
                ControlMessage controlMessage =
                        DrGPSLocationService.getGpsState().controlMessage;
                StatusObserver quinaryObserver = statusViews.quinaryObserver;
                if (controlMessage.observer == null) {
                    controlMessage.observer = new MutableLiveData();
                }
                controlMessage.observer.observe(activity, quinaryObserver);

                DrGPSLocationService service14 = activity.locationService;
                service14.getClass();
                ObservableSource sink = DrGPSLocationService.state.locationSink;
                SatelliteViews satelliteViews = activity.satelliteController;
                sink.observe(activity, satelliteViews.skyDataObserver);

                DrGPSLocationService service15 = activity.locationService;
                service15.getClass();
                DrGPSLocationService.state.statusData.observe(activity,
                        satelliteViews.signalObserver);

                DrGPSLocationService service16 = activity.locationService;
                service16.getClass();
                // locationData gets a second observer here, the satellite view's fix observer, on
                // top of the display's gpsObserver.
                DrGPSLocationService.state.locationData.observe(activity,
                        satelliteViews.fixObserver);

                DrGPSLocationService service17 = activity.locationService;
                service17.getClass();
                ReceiverSettings settings = DrGPSLocationService.state.settings;
                settings.updates.observe(activity, satelliteViews.satelliteObserver);

                DrGPSLocationService service18 = activity.locationService;
                service18.getClass();
                ReceiverSettings settings2 = DrGPSLocationService.state.settings;
                // The receiver settings updates feed two observers: the satellite views and the
                // activity's own settingsObserver.
                settings2.updates.observe(activity, activity.settingsObserver);

                // Called only after every observer is attached.
                statusViews.updateFromService(activity.locationService);
                DrGPSLocationService service19 = activity.locationService;
                if (service19 != null) {
                    // running is read before setBatteryMode and any start, so connected reflects
                    // whether the service was already running at bind time.
                    boolean connected = DrGPSLocationService.state.running;
                    DrGPSLocationService.setBatteryMode(true);
                    // A pending connect while the service is not running resets the connection.
                    // The service is not started and the connected UI is not restored.
                    if (activity.pendingConnect && !connected) {
                        activity.resetConnection();
                    } else {
                        String pairedName = activity.getPairedDeviceName();
                        // Only with a paired device name is the service marked running. When
                        // TrackingService.startId is still -1 it is also started with the START
                        // action. Without a name nothing is started here.
                        if (!pairedName.equals("")) {
                            DrGPSLocationService service20 = activity.locationService;
                            service20.getClass();
                            DrGPSLocationService.state.setServiceRunning(-1, true, false);
                            DrGPSLocationService service21 = activity.locationService;
                            service21.getClass();
                            int currentStartId = TrackingService.startId;
                            if (currentStartId == -1) {
                                // On API 26 and later, startForegroundService requires the started
                                // service to call startForeground shortly after it starts.
                                if (Build.VERSION.SDK_INT >= 26) {
                                    activity.serviceIntent.setAction("jp.garmerix.DrGPS.START");
                                    activity.startForegroundService(activity.serviceIntent);
                                } else {
                                    activity.startService(activity.serviceIntent
                                            .setAction("jp.garmerix.DrGPS.START"));
                                }
                            }
                        }
                        // Restores the connected UI when the service was already running at bind
                        // time. It shows state 1000, sets keep-screen-on flag 128 and, if the
                        // receiver is enabled, hides the change-to-base layout and turns recording
                        // on.
                        if (connected) {
                            statusViews.setConnectionState(1000, 0);
                            activity.getWindow().addFlags(128);
                            if (activity.locationService != null) {
                                ReceiverSettings settings3 =
                                        DrGPSLocationService.state.settings;
                                if (settings3 != null) {
                                    if (settings3.receiverState.isEnabled()) {
                                        activity.changeToBaseLayout.setVisibility(View.GONE);
                                        activity.setRecordingEnabled(true);
                                        // MainActivityTask kind 2 runs 2000 ms later on the
                                        // activity's main handler.
                                        activity.mainHandler.postDelayed(
                                                new MainActivityTask(activity, 2), 2000L);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            // The SD file screen only keeps the service reference and attaches no observers.
            case 1:
                ServiceBinder proxy2 = (ServiceBinder) iBinder;
                SDFileActivity activity2 = (SDFileActivity) target;
                activity2.service = proxy2.service;
                DrGPSLocationService service22 = activity2.service;
                if (service22 != null) {
                    boolean connected = DrGPSLocationService.state.running;
                }
                break;
            case 2:
                // The diagnostic screen attaches its own InspectMessageObserver set to many of the
                // main screen's sources, plus the log writer source. Match each observer to its
                // source by the observe call that uses it.
                ServiceBinder proxy3 = (ServiceBinder) iBinder;
                RecieverDiagnosticActivity activity4 =
                        (RecieverDiagnosticActivity) target;
                activity4.service = proxy3.service;
                InspectMessageObserver inspectBroadcastObserver =
                        activity4.scanObserver;
                InspectMessageObserver inspectExceptionHandler = activity4.initObserver;

                DrGPSLocationService service23;
                service23 = activity4.service;
                service23.getClass();

                TrackingService service24 = DrGPSLocationService.state;
                ResultHolder statusBroadcast2 = service24.statusBroadcast;
                if (statusBroadcast2.liveData == null) {
                    statusBroadcast2.liveData = new MutableLiveData();
                }
                statusBroadcast2.liveData.observe(activity4, inspectBroadcastObserver);
                ResultHolder errorBroadcast2 = service24.errorBroadcast;
                if (errorBroadcast2.liveData == null) {
                    errorBroadcast2.liveData = new MutableLiveData();
                }
                errorBroadcast2.liveData.observe(activity4, inspectExceptionHandler);

                DrGPSLocationService service25 = activity4.service;
                service25.getClass();
                DrGPSLocationService.state.locationData.observe(activity4,
                        activity4.connectObserver);

                DrGPSLocationService service26 = activity4.service;
                service26.getClass();
                TextPacket textPacket2 = DrGPSLocationService.getGpsState().textPacket;
                InspectMessageObserver textPacketObserver = activity4.lockObserver;
                if (textPacket2.liveData == null) {
                    textPacket2.liveData = new MutableLiveData();
                }
                textPacket2.liveData.observe(activity4, textPacketObserver);

                DrGPSLocationService service27 = activity4.service;
                service27.getClass();
                EspInfoDecoder espInfoDecoder2 = DrGPSLocationService.getDispatcher().espInfoDecoder;
                InspectMessageObserver espInfoObserver = activity4.readObserver;
                if (espInfoDecoder2.listener == null) {
                    espInfoDecoder2.listener = new MutableLiveData();
                }
                espInfoDecoder2.listener.observe(activity4, espInfoObserver);

                DrGPSLocationService service28 = activity4.service;
                service28.getClass();
                DrGPSLocationService.state.satelliteData.observe(activity4,
                        activity4.testObserver);

                DrGPSLocationService service29 = activity4.service;
                service29.getClass();
                DrGPSLocationService.state.statusRecord.observe(activity4,
                        activity4.resultObserver);

                DrGPSLocationService service30 = activity4.service;
                service30.getClass();
                DrGPSLocationService.state.statusData.observe(activity4,
                        activity4.gpsObserver);

                DrGPSLocationService service31 = activity4.service;
                service31.getClass();
                DrGPSLocationService.getDispatcher().decoders2.observe(activity4,
                        activity4.batteryObserver);

                DrGPSLocationService service32 = activity4.service;
                service32.getClass();
                DrGPSLocationService.state.batteryData.observe(activity4,
                        activity4.signalObserver);

                DrGPSLocationService service33 = activity4.service;
                service33.getClass();
                ExtraDataSource logWriter = DrGPSLocationService.state.logWriter;
                InspectMessageObserver logObserver = activity4.finishObserver;
                if (logWriter.liveData == null) {
                    logWriter.liveData = new MutableLiveData();
                }
                logWriter.liveData.observe(activity4, logObserver);

                DrGPSLocationService service34 = activity4.service;
                // Unlike the main screen, there is no pendingConnect or paired-device check. The
                // service is always marked running, and started whenever startId is -1.
                if (service34 != null) {
                    boolean connected2 = DrGPSLocationService.state.running;
                    DrGPSLocationService.setBatteryMode(true);
                    DrGPSLocationService service35 = activity4.service;
                    service35.getClass();
                    DrGPSLocationService.state.setServiceRunning(-1, true, false);
                    DrGPSLocationService service36 = activity4.service;
                    service36.getClass();
                    if (TrackingService.startId == -1) {
                        if (Build.VERSION.SDK_INT >= 26) {
                            activity4.serviceIntent.setAction("jp.garmerix.DrGPS.START");
                            // From API 26 the diagnostic host starts the service in the
                            // foreground too.
                            activity4.startForegroundService(activity4.serviceIntent);
                        } else {
                            activity4.startService(activity4.serviceIntent
                                    .setAction("jp.garmerix.DrGPS.START"));
                        }
                    }
                    // Keeps the screen on only if the service was already running at bind time. No
                    // connection state is shown here.
                    if (connected2) {
                        activity4.getWindow().addFlags(128);
                    }
                }
                break;
            default:
                // The camera screen watches two sources: locationData through photoModeListener
                // and satelliteData through videoModeListener.
                ServiceBinder proxy4 = (ServiceBinder) iBinder;
                CameraActivity activity5 = (CameraActivity) target;
                activity5.locationService = proxy4.service;
                DrGPSLocationService service37;
                service37 = activity5.locationService;
                service37.getClass();
                ObservableSource locationSource = DrGPSLocationService.state.locationData;
                locationSource.observe(activity5, activity5.photoModeListener);
                DrGPSLocationService service38 = activity5.locationService;
                service38.getClass();
                DrGPSLocationService.state.satelliteData.observe(activity5,
                        activity5.videoModeListener);
                break;
        }
    }

    /**
     * The platform keeps this binding registered after a disconnect and calls onServiceConnected
     * again if the service returns. So only the reference is dropped, and
     * MainActivity.serviceBound is left unchanged.
     */
    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        int kind = this.kind;
        AppCompatActivity target = this.target;
        switch (kind) {
            case 0:
                ((MainActivity) target).locationService = null;
                break;
            case 1:
                ((SDFileActivity) target).service = null;
                break;
            case 2:
                ((RecieverDiagnosticActivity) target).service = null;
                break;
            default:
                CameraActivity activity = (CameraActivity) target;
                activity.locationService = null;
                // The camera's GNSS label falls back to "Unknown" in white, since -1 as an ARGB
                // int is 0xFFFFFFFF.
                activity.gnssText.setText("Unknown");
                activity.gnssText.setTextColor(-1);
                break;
        }
    }

    /**
     * After binding death the platform does not reconnect this binding, so the main screen also
     * clears serviceBound. The other hosts treat it exactly like a disconnect.
     */
    @Override
    public final void onBindingDied(ComponentName componentName) {
        int kind = this.kind;
        AppCompatActivity target = this.target;
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                activity.serviceBound = false;
                activity.locationService = null;
                break;
            }
            case 1:
                ((SDFileActivity) target).service = null;
                break;
            case 2:
                ((RecieverDiagnosticActivity) target).service = null;
                break;
            default: {
                CameraActivity activity = (CameraActivity) target;
                activity.locationService = null;
                activity.gnssText.setText("Unknown");
                activity.gnssText.setTextColor(-1);
                break;
            }
        }
    }
}
