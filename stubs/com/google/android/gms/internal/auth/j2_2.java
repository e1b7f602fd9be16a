// Stands in for play-services-auth's internal account-data client (l = getService), as app.misc.DispatchHolder's auth call casts it.
package com.google.android.gms.internal.auth;

public abstract class j2_2 extends com.google.android.gms.common.internal.a_2 {
    public abstract Object l();
}
