/*
 * Runs a started and bound Android service around one static TrackingService, created on the first
 * onCreate and reused afterwards. The static helpers raise event flags on that shared state.
 * onStartCommand decides per intent whether to keep running: a pre-connect action can return
 * early, and the service action may copy chosen extras into default shared preferences and turn
 * worker-task extras into event flags. A start or service action registers the ServiceTask helper
 * as the state's UI handler, while any other action stops the service and may exit the process.
 * The static helpers dereference state, so onCreate must have run before they are called.
 */
package jp.garmerix.drgps;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

import app.bt.ReceiverSettings;
import app.bt.TrackingService;
import app.bt.HeadingSensor;
import app.bt.ForegroundNotifier;
import app.bt.MessageDispatcher;
import app.bt.LogWriter;

import tasks.ServiceTask;

import app.ui2.ServiceBinder;

public class DrGPSLocationService extends Service {
    /**
     * Shared by every service instance and static caller, and assigned only in onCreate while
     * still null, so it outlives a recreated service.
     */
    public static TrackingService state;
    public final ServiceBinder binder = new ServiceBinder(this);
    public ServiceTask helper;

    /**
     * Before returning the dispatcher, sets its log mode to the log settings count when the
     * handler has a log writer, or to 0 when it has none. If the dispatcher, handler or settings
     * is missing, the dispatcher is returned untouched and may be null.
     */
    public static MessageDispatcher getDispatcher() {
        TrackingService state = DrGPSLocationService.state;
        MessageDispatcher logHelper = state.logHelper;
        // keep the dispatcher's log mode in line with the settings
        if (logHelper == null || state.handler == null || state.settings == null) {
        } else {
            logHelper.setLogMode(state.handler.logWriter != null ? state.settings.logSettings.count : 0);
        }
        return logHelper;
    }

    public static MessageDispatcher getGpsState() {
        return getDispatcher();
    }

    public static void notifyEvent(int event, int value) {
        setEventFlag(event, value);
    }

    public static void sendTask(int event) {
        sendEvent(event);
    }

    public static void setBatteryMode(boolean b) {
        setStopping(b);
    }

    public static void sendEvent(int event) {
        state.eventMap.addFlag(event);
    }

    public static void setEventFlag(int event, int value) {
        state.setEventFlag(event, value);
    }

    /**
     * Stores b as statsEnabled and raises one flag from each pair: 128 and 1048576 when b is true,
     * 8192 and 2097152 when false.
     */
    public static void setStopping(boolean b) {
        TrackingService state = DrGPSLocationService.state;
        state.statsEnabled = b;
        state.eventMap.addFlag(b ? 128 : 8192);
        state.eventMap.addFlag(b ? 1048576 : 2097152);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override // android.app.Service
    public final void onCreate() {
        // State is built only once; later onCreate calls keep the existing state and just replace
        // the helper, and the log file list is cleared only when new state is made.
        if (state == null) {
            Context applicationContext = getApplication().getApplicationContext();
            TrackingService service = new TrackingService();
            service.context = applicationContext;
            service.settings = new ReceiverSettings(applicationContext);
            service.headingSensor = HeadingSensor.getInstance(applicationContext.getApplicationContext());
            LogWriter.files.clear();
            state = service;
        }
        this.helper = new ServiceTask(this);
    }

    @Override // android.app.Service
    public final void onDestroy() {
        state.uiHandler = null;
        // A failure to cancel notifications is swallowed, so the exitOnStop reset below still
        // runs.
        try {
            ((NotificationManager) state.context.getSystemService("notification")).cancelAll();
        } catch (Exception unused) {
        }
        // With exitOnStop cleared, a later stop in onStartCommand skips System.exit unless
        // something sets the flag again.
        this.helper.exitOnStop = false;
    }

    @Override
    public final void onRebind(Intent intent) {
    }

    @Override // android.app.Service
    public final int onStartCommand(Intent intent, int flags, int startId) {
        boolean isServiceAction;
        boolean startService;
        boolean isOreoOrLater = Build.VERSION.SDK_INT >= 26;
        // The foreground notification starts before any action is checked, including for intents
        // that go on to stop the service.
        ForegroundNotifier.startForegroundNotification(this, 1, "GNSS Location Service", 24);
        String nullText = "null";
        // A null intent or action, as delivered when the system restarts a sticky service, counts
        // as a plain start.
        if (intent == null || intent.getAction() == null) {
            isServiceAction = false;
            startService = true;
        } else {
            intent.getAction();
            // already running and connected: nothing to do
            if (intent.getAction().equals("DroggerGpsServicePreConnect") && state != null
                    && (state.handler == null || state.handler.mode == 1000) && state.running) {
                return 1;
            }
            isServiceAction = intent.getAction().equals("DroggerGpsService");
            if (isServiceAction && state != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    boolean changed = false;
                    try {
                        if (extras.keySet() != null) {
                            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                            SharedPreferences.Editor edit = defaultSharedPreferences.edit();
                            try {
                                for (String key : extras.keySet()) {
                                    // Copies only keys that start with "PREF_" or
                                    // "FIRM_UPDATE_TARGET" and already exist in preferences. Only
                                    // String and Boolean values are written, though any matching
                                    // key marks changed.
                                    if ((key.indexOf("PREF_") != 0 && key.indexOf("FIRM_UPDATE_TARGET") != 0) || !defaultSharedPreferences.contains(key)) {

                                    } else {
                                        Object value = extras.get(key);
                                        if (value instanceof String) {
                                            defaultSharedPreferences.getString(key, "");
                                            edit.putString(key, (String) value);
                                        } else if (value instanceof Boolean) {
                                            defaultSharedPreferences.getBoolean(key, false);
                                            edit.putBoolean(key, ((Boolean) value).booleanValue());
                                        }
                                        changed = true;
                                    }
                                }
                                edit.commit();
                            } catch (Exception e) {

                            }
                        }
                    } catch (Exception e) {

                    }
                    // After the settings reload from preferences, flag 1 is raised on the event
                    // map.
                    if (changed) {
                        TrackingService state = DrGPSLocationService.state;
                        ReceiverSettings receiverSettings = state.settings;
                        if (receiverSettings != null) {
                            receiverSettings.loadPreferences();
                            state.eventMap.addFlag(1);
                        }
                    }
                }
                // Worker-task extras are acted on only while the state reports running.
                if (!state.running || extras == null) {

                } else {
                    try {
                        if (extras.keySet() != null) {
                            for (String key : extras.keySet()) {
                                // WORKER_TASK_RESET forwards its Integer value as event 512;
                                // WORKER_TASK_EXT_FIRM_UPD stores a String value under its own
                                // key, then raises event 512 with 0.
                                if (key.equals("WORKER_TASK_RESET")) {
                                    setEventFlag(512, (Integer) extras.get(key));
                                }
                                if (key.equals("WORKER_TASK_EXT_FIRM_UPD")) {
                                    Object value = extras.get(key);
                                    if (value instanceof String) {
                                        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(key, (String) value).commit();
                                    }
                                    setEventFlag(512, 0);
                                }
                            }
                        }
                    } catch (Exception unused) {
                    }
                }
            }

            // Only the start action or the service action keep the service alive; for example, a
            // pre-connect intent that did not return early falls through to stopping.
            if (!intent.getAction().equals("jp.garmerix.DrGPS.START") && !isServiceAction) {
                startService = false;
            } else {
                startService = true;
            }
        }
        if (startService) {
            // The start id is recorded so a later stop reports it, and the helper becomes the UI
            // handler before the state is marked running.
            this.helper.startId = startId;
            state.uiHandler = this.helper;
            state.setServiceRunning(startId, startService, isServiceAction);
            String.format("onStartCommand Intent=%s", intent != null ? intent.toString() : nullText);
            return 1;
        }
        // stopForeground is called only on API 26 and later.
        if (isOreoOrLater) {
            stopForeground(true);
        }
        stopSelf();
        String.format("%s flags=%d startId = %d", intent != null ? intent.toString() : nullText, Integer.valueOf(flags), Integer.valueOf(startId));
        state.uiHandler = null;
        // Passes the start id stored by the last successful start, not this call's startId.
        state.setServiceRunning(this.helper.startId, false, false);
        // exitOnStop acts once: it is cleared before the process exits.
        if (this.helper.exitOnStop) {
            this.helper.exitOnStop = false;
            System.exit(0);
        }
        // Returns START_NOT_STICKY (2), so the system does not recreate the service for this stop.
        return 2;
    }
}
