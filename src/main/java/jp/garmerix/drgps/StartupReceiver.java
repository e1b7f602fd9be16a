/*
 * On each broadcast it receives, starts the service with action DroggerGpsService in this package,
 * but only when the start-on-boot preference exists and reads as true; any exception while reading
 * preferences or starting the service is swallowed.
 */
package jp.garmerix.drgps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import prefs.PrefsReader;

public class StartupReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            Context applicationContext = context.getApplicationContext();
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(applicationContext);
            if (sharedPref.contains("PREF_START_ON_BOOT") && PrefsReader.getBoolean(sharedPref, "PREF_START_ON_BOOT", false)) {
                Intent serviceIntent = new Intent();
                serviceIntent.setAction("DroggerGpsService");
                serviceIntent.setPackage("jp.garmerix.drgps");

                // API 26 and later require startForegroundService for a service started from the
                // background, and the service must then move itself to the foreground.
                if (Build.VERSION.SDK_INT >= 26) {
                    applicationContext.startForegroundService(serviceIntent);
                } else {
                    applicationContext.startService(serviceIntent);
                }
            }
        } catch (Exception ignored) {
        }

    }
}
