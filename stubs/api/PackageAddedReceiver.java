// Stands in for play-services-base's obfuscated package-added receiver that ends the "updating" dialog once Play services is installed, as app.util2.ExceptionNotifier kind 11 registers it.
package api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import options.DialogRedirect;

public class PackageAddedReceiver extends BroadcastReceiver {
    public Context context;
    private final DialogRedirect redirect;

    public PackageAddedReceiver(DialogRedirect redirect) {
        this.redirect = redirect;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if ("com.google.android.gms".equals(data == null ? null : data.getSchemeSpecificPart())) {
            redirect.dismissDialog();
            unregister();
        }
    }

    public synchronized void unregister() {
        if (context != null) {
            context.unregisterReceiver(this);
        }
        context = null;
    }
}
