// Stands in for play-services-basement's obfuscated check whether Play services may be being installed or updated, as app.util2.ExceptionNotifier kind 11 asks it.
package app.verify;

import android.content.Context;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;

public final class FeatureFlags {
    public static boolean isUpdating(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            for (PackageInstaller.SessionInfo session : packageManager.getPackageInstaller().getAllSessions()) {
                if ("com.google.android.gms".equals(session.getAppPackageName())) {
                    return true;
                }
            }
            return packageManager.getApplicationInfo("com.google.android.gms", PackageManager.MATCH_UNINSTALLED_PACKAGES).enabled;
        } catch (Exception e) {
            return false;
        }
    }
}
