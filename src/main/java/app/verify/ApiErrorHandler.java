/*
 * Shows an error notification based on ApiAvailability status, from a handler bound to the
 * creating thread's looper, or to the main looper when that thread has none. handleMessage queries
 * the status for ServiceConstants.GMS_VERSION. For four status codes it builds an error intent,
 * wraps it in a PendingIntent and passes it to showErrorNotification.
 */
package app.verify;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import handlers.LooperHandler;
import intents.PendingIntentFlags;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ApiErrorHandler extends LooperHandler {

    public final ApiAvailability availability;
    public final Context appContext;

    public ApiErrorHandler(ApiAvailability availability, Context applicationContext) {
        super(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper(), 1);
        this.availability = availability;
        // Only the application context is kept, so a shorter-lived context passed in is not held
        // by the handler.
        this.appContext = applicationContext.getApplicationContext();
    }

    @Override
    public final void handleMessage(Message msg) {
        int i = msg.what;
        // Every what value other than 1 is logged and dropped.
        if (i != 1) {
            Log.w("GoogleApiAvailability", "Don't know how to handle this message: " + i);
            return;
        }

        int gmsVersion = ServiceConstants.GMS_VERSION;
        ApiAvailability api = availability;
        Context appContext = this.appContext;
        int status = api.getStatus(appContext, gmsVersion);
        AtomicBoolean pending = MapLayerBase.pending;

        if (status == 1 || status == 2 || status == 3 || status == 9) {
            Intent intent = api.getErrorIntent(appContext, status, "n");
            // A null error intent still reaches showErrorNotification, with a null PendingIntent.
            PendingIntent pendingIntent = intent == null ? null :
                    PendingIntent.getActivity(appContext, 0, intent, PendingIntentFlags.mutabilityFlag | 134217728);
            api.showErrorNotification(appContext, status, pendingIntent);
        }
    }

}
