package jp.garmerix.drgps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;


import app.bt.TrackingService;
import jp.garmerix.drgps.myzox.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import standin.StandInLink;
import standin.StandInReceiver;
import standin.UbxResponder;

/**
 * Robolectric glue for the main screen: MainActivity's bind gets the service's own binder, the
 * service runs the start intent the activity sends, and the stand-in receiver answers the
 * session's Bluetooth socket. Waits run the main looper in real time while the session's worker
 * thread reads.
 */
final class MainScreen {
    /**
     * Built and created by start() before the activity exists, so its binder can be registered for
     * the bind that MainActivity makes on start.
     */
    ServiceController<DrGPSLocationService> service;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    StandInReceiver receiver;
    ShadowActivity.IntentForResult settingsIntent;

    /** Starts the program with the stand-in paired and connected at the given position. */
    static MainScreen connect(double latitude, double longitude, double altitude) throws Exception {
        // The device is paired before start(), so the program finds it among the paired devices
        // when it starts.
        StandInLink.pair(RuntimeEnvironment.getApplication(), "STANDIN-GNSS", "00:11:22:33:44:55");
        MainScreen screen = start();
        // Attached only after start(), because the session opens its socket only once the start
        // intent has run.
        screen.receiver = StandInLink.attach(10000, latitude, longitude, altitude);
        return screen;
    }

    /** Starts the program with the paired receiver of the given type answering as the responder's family. */
    static MainScreen connect(UbxResponder responder, String name, String type) throws Exception {
        MainScreen screen = paired(name, type);
        screen.attach(responder);
        return screen;
    }

    /** Starts the program with a receiver of the given type paired, not yet answering. */
    static MainScreen paired(String name, String type) {
        Application app = RuntimeEnvironment.getApplication();
        StandInLink.pair(app, name, "00:11:22:33:44:55");
        // commit() rather than apply(), so the type is written before the program reads it at
        // start.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_RECEIVER_TYPE", type).commit();
        return start();
    }

    /** The paired receiver answers the session's socket as the responder's family. */
    void attach(UbxResponder responder) throws Exception {
        BluetoothSocket socket = StandInLink.socket(10000);
        // The responder reads what the session writes to the socket and writes its answers to the
        // socket's input side, answering at the same position that MapTest uses.
        receiver = StandInLink.start(responder, shadowOf(socket).getOutputStreamSink(),
                shadowOf(socket).getInputStreamFeeder(), 35.681236, 139.767125, 40.0);
    }

    /** Starts MainActivity as the launcher does. */
    static MainScreen start() {
        Application app = RuntimeEnvironment.getApplication();
        MainScreen screen = new MainScreen();
        screen.service = Robolectric.buildService(DrGPSLocationService.class).create();
        Intent bind = new Intent(app, DrGPSLocationService.class);
        // Robolectric answers a bind only for an intent registered here. This binder is the
        // created service's own, so the activity talks to the same instance that runs the start
        // command.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, DrGPSLocationService.class), screen.service.get().onBind(bind));
        // setup() in steps: Robolectric lists the bind of onStart as a started service, so the list
        // is emptied before the connection runs and then holds only the intents the program starts
        screen.controller = Robolectric.buildActivity(MainActivity.class).create().start();
        shadowOf(app).clearStartedServices();
        screen.controller.postCreate(null).resume().visible().topActivityResumed(true);
        screen.activity = screen.controller.get();
        // Null when the program starts no service at start, for example when no receiver is
        // paired; the service is then only created, never started.
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            // The start id 1 matches a service started once since it was created.
            screen.service.withIntent(started).startCommand(0, 1);
        }
        return screen;
    }

    /** Leaves the screen and comes back to it: the activity binds the running service again. */
    void returnToScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The activity binds again with its own serviceIntent when it starts, so that exact intent
        // must map to the running service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(activity.serviceIntent,
                new ComponentName(app, DrGPSLocationService.class), service.get().onBind(activity.serviceIntent));
        // The same service instance stays created; only the activity goes through pause, stop,
        // start and resume.
        controller.pause().stop().start().resume();
    }

    /** Opens the settings from the main menu. */
    PrefActivity openSettings() {
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        settingsIntent = shadowOf(activity).getNextStartedActivityForResult();
        return Robolectric.buildActivity(PrefActivity.class, settingsIntent.intent).setup().get();
    }

    /** The settings page shown; with a key, the page behind that row, tapped. */
    static PreferenceFragmentCompat page(PrefActivity settings, String key) {
        // Runs pending fragment transactions, so the page found is the one the last click put on
        // screen.
        ShadowLooper.idleMainLooper();
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        if (key == null) {
            return page;
        }
        // The click replaces the page in R.id.settings; the recursive call finds the new one once
        // the looper has run.
        page.findPreference(key).performClick();
        return page(settings, null);
    }

    /** Back until the settings close; the main screen gets their result. */
    void closeSettings(PrefActivity settings) {
        // Each back press first leaves a nested page, so it takes one press per page opened before
        // the activity finishes.
        while (!settings.isFinishing()) {
            settings.onBackPressed();
            ShadowLooper.idleMainLooper();
        }
        // Hands the settings' result to MainActivity, as the framework does when the settings
        // close.
        shadowOf(activity).receiveResult(settingsIntent.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Ends the session and the screen; the service's state is static, so the next start begins anew. */
    void stop() {
        if (receiver != null) {
            // Stopped first, so the responder does not keep feeding a session that is being torn
            // down.
            receiver.stop();
        }
        if (DrGPSLocationService.state != null) {
            DrGPSLocationService.state.setServiceRunning(-1, false, false);
        }
        controller.pause().stop().destroy();
        service.destroy();
        DrGPSLocationService.state = null;
        // Reset together with the static state, so the next test's start is treated as a first
        // start.
        TrackingService.startId = -1;
    }

    /** The texts the screen shows in layout order: one a line, a row of texts on one line. */
    static void print(View view, StringBuilder out) {
        // A hidden view hides all its children, even those that are themselves visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (text.length() > 0) {
                out.append(text).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < group.getChildCount() && row != null; i++) {
                View child = group.getChildAt(i);
                // A nested group means this is a layout, not a row of texts. Row is set to null,
                // which ends the loop, and the group's children are printed one by one below.
                if (child instanceof ViewGroup) {
                    row = null;
                } else if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                    String text = ((TextView) child).getText().toString().trim();
                    // Two spaces go only between non-empty texts, so "A", "", "B" gives "A  B".
                    row.append(row.length() > 0 && text.length() > 0 ? "  " : "").append(text);
                }
            }
            // Only a horizontal LinearLayout whose children are all leaves is printed as one line.
            // A vertical group of plain texts falls through and prints one text a line.
            if (row != null && group instanceof android.widget.LinearLayout
                    && ((android.widget.LinearLayout) group).getOrientation() == android.widget.LinearLayout.HORIZONTAL) {
                // A row whose texts are all empty prints nothing, and its children are not printed
                // again either.
                if (row.length() > 0) {
                    out.append(row).append('\n');
                }
                return;
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), out);
            }
        }
    }
}
