/*
 * Static one-call wrappers over framework APIs for bitmap decode options, canvas clipping,
 * notification channels, vibration, display configuration and Wi-Fi configuration.
 * ForegroundNotifier uses the channel helpers in sequence (create, then disable vibration, then
 * clear sound) before registering the channel.
 */
package app.bt;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorSpace;
import android.graphics.RectF;
import android.net.wifi.WifiConfiguration;
import android.os.VibrationEffect;

public abstract class PlatformHelper {
    public static void clearOutColorSpace(BitmapFactory.Options options) {
        options.outColorSpace = null;
    }

    public static void clearOutConfig(BitmapFactory.Options options) {
        options.outConfig = null;
    }

    public static void clearPreferredColorSpace(BitmapFactory.Options options) {
        options.inPreferredColorSpace = null;
    }

    public static void clipOutRect(Canvas canvas, RectF rectF) {
        canvas.clipOutRect(rectF);
    }

    public static NotificationChannel createSyncServiceChannel() {
        // The id must match the channel id ForegroundNotifier passes to
        // NotificationCompat.Builder; low importance posts without sound.
        return new NotificationChannel("SyncServiceChannel", "Sync Service Channel", NotificationManager.IMPORTANCE_LOW);
    }

    public static VibrationEffect createShortVibration() {
        // A single 10 ms pulse at the device's default strength.
        return VibrationEffect.createOneShot(10L, VibrationEffect.DEFAULT_AMPLITUDE);
    }

    public static void disableChannelVibration(NotificationChannel notificationChannel) {
        notificationChannel.enableVibration(false);
    }

    public static NotificationChannel getGmsAvailabilityChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("com.google.android.gms.availability");
    }

    public static void setColorMode(Configuration configuration, int colorMode) {
        // Writes the field directly; the value follows Configuration's color mode bit flags.
        configuration.colorMode = colorMode;
    }

    public static void setHomeProviderNetwork(WifiConfiguration wifiConfiguration) {
        wifiConfiguration.isHomeProviderNetwork = true;
    }

    public static void setPreferredColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }

    public static void clearChannelSound(NotificationChannel notificationChannel) {
        // Null sound and null audio attributes leave the channel silent.
        notificationChannel.setSound(null, null);
    }
}
