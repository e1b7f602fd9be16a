/*
 * Builds and posts the foreground notification for a service, showing two text lines kept in one
 * shared instance between calls. startForegroundNotification creates that instance on first use
 * with the service's application context. buildNotification then updates one line, registers the
 * low-importance channel on API 26 and later, and assembles a big-text notification. Every call
 * uses notification id 2, so each new call replaces the notification shown before.
 */
package app.bt;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import jp.garmerix.drgps.myzox.R;

// show notification in service
public final class ForegroundNotifier {
    /**
     * Shared by every service that calls in; its context comes from whichever service called
     * first.
     */
    public static ForegroundNotifier instance;
    public Context context;
    public String line1;
    public String line2;

    // Starts showing the notification
    public static void startForegroundNotification(Service service, int idx, String text, int cellularDataMode) {
        if (instance == null) {
            if (instance == null) {
                instance = new ForegroundNotifier();
                instance.line1 = instance.line2 = "";
                instance.context = service.getApplicationContext();
            }
        }
        if (instance != null) {
            if (Build.VERSION.SDK_INT >= 29) {
                // On API 29 and later the third argument is passed as the foreground service type
                // mask.
                service.startForeground(2, instance.buildNotification(idx, text), cellularDataMode);
            } else {
                service.startForeground(2, instance.buildNotification(idx, text));
            }
        }
    }

    public final Notification buildNotification(int line, String text) {
        int sdkInt = Build.VERSION.SDK_INT;
        // The framework allows an existing channel to be created again, so this runs on every
        // build.
        if (sdkInt >= Build.VERSION_CODES.O) {
            NotificationChannel channel = PlatformHelper.createSyncServiceChannel();
            PlatformHelper.disableChannelVibration(channel);
            PlatformHelper.clearChannelSound(channel); // disable notification sound
            final NotificationManager manager = (NotificationManager) ServiceHelper.getNotificationManagerService(this.context);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
        if (line == 1) {
            this.line1 = text; // save static line 1
        } else {
            this.line2 = text; // save static line 2
        }
        String text2 = this.line1 + "\n" + this.line2;
        NotificationCompat.BigTextStyle notification = new NotificationCompat.BigTextStyle();
        notification.bigText(text2);
        Resources resources = this.context.getResources();
        // getIdentifier yields 0 when no such drawable exists; the decoded bitmap may then be null
        // and is passed to setLargeIcon as is.
        int idx = resources.getIdentifier("ic_app2", "drawable", this.context.getPackageName()); // resolve drawable id
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, "SyncServiceChannel");
        builder.setStyle(notification);
        builder.setContentTitle(context.getString(R.string.app_title));
        String contentText = "Service running";
        builder.setContentText(contentText); // content text
        builder.setSmallIcon(R.drawable.ic_notify2); // set status bar icon
        Bitmap bitmap = BitmapFactory.decodeResource(resources, idx);
        // Downscaling applies only below API 27. The first limit read is compared with the bitmap
        // width and the second with its height; both variables are then reused for the scaled
        // size.
        if (bitmap != null && sdkInt < 27) {
            Resources res = this.context.getResources();
            int height = res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
            int width = res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
            if (bitmap.getWidth() > height || bitmap.getHeight() > width) {
                // Keeps the aspect ratio by using the tighter limit, e.g. limits of 64 px with a
                // 256x128 bitmap give scale min(0.25, 0.5) = 0.25 and a 64x32 result; Math.max(1,
                // ...) avoids dividing by zero.
                double scale = Math.min((double) height / Math.max(1, bitmap.getWidth()), (double) width / Math.max(1, bitmap.getHeight()));
                height = (int) Math.ceil(bitmap.getWidth() * scale);
                width = (int) Math.ceil(bitmap.getHeight() * scale);
                bitmap = Bitmap.createScaledBitmap(bitmap, height, width, true);
            }
        }
        builder.setLargeIcon(bitmap);
        // -1 is the low priority level, which applies on versions without notification channels.
        builder.setPriority(-1);
        return builder.build();
    }
}
