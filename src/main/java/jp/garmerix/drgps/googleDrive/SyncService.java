/*
 * Android service that syncs files with Google Drive on a background thread under a foreground
 * notification with id 2. On each start it shows the notification, creates the shared FileEvents
 * database if none exists and starts a minimum-priority thread running a DispatchTask. When the
 * app task is removed, it signals the sync task, stops and joins that thread, closes the database,
 * then stops itself, cancels the notification and clears syncing.
 */
package jp.garmerix.drgps.googleDrive;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import app.bt.ForegroundNotifier;

import app.work.DispatchTask;

import app.upload.FileEvents;
import app.upload.SyncTask;

public class SyncService extends Service {
    public static boolean syncing = false;
    public Thread t;
    public SyncTask task;

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {

        // The data-sync foreground type exists only from API 30 (R); older versions pass 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ForegroundNotifier.startForegroundNotification(
                    this,
                    2,
                    "Syncing files with Google Drive",
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        }
        else {
            ForegroundNotifier.startForegroundNotification(this, 2, "Syncing files with Google Drive", 0);
        }


        Context context = getApplicationContext();
        if (FileEvents.instance == null)
            FileEvents.instance = new FileEvents(context, "syncDrive.db", null, 5);


        t = new Thread(new DispatchTask(11, this));
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();

        // START_STICKY asks the system to recreate the service after killing it.
        return Service.START_STICKY;
    }


    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        try {
            // task is optional here; the flag is only set if a sync task has been assigned.
            if (task != null)
                task.ready = true;
            t.interrupt();
            // Joining first means the database is closed only after the worker has finished with
            // it.
            t.join();
            FileEvents.closeDatabase();
        } catch (InterruptedException e) {
            // If this thread is interrupted while joining, the rest of the shutdown is skipped.
            throw new RuntimeException(e);
        }
        stopSelf();
        NotificationManager mNotificationManager = (NotificationManager) ForegroundNotifier.instance.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null)
            mNotificationManager.cancel(2);
        syncing = false;
    }

    @Override
    public final void onDestroy() {

        super.onDestroy();
    }
}
