// Stands in for play-services-basement's internal ResolveAccountResponse parcel: its result and account-accessor binder, as app.util2.ExceptionNotifier kind 10 reads them.
package internal;

import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;

public class ResolveAccountResponse {
    public ConnectionResult connectionResult;
    public IBinder accountAccessorBinder;
}
