// Stands in for play-services-auth's internal account-data callback binder, as app.misc.DispatchHolder's auth call passes it.
package com.google.android.gms.internal.auth;

import android.os.Binder;

import tasks.AuthCallback;

public final class l2_2 extends Binder {
    public final AuthCallback callback;

    public l2_2(AuthCallback callback) {
        this.callback = callback;
    }
}
