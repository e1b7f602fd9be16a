// Stands in for play-services-base's internal sign-in response parcel (signin.internal), as app.util2.ExceptionNotifier kind 10 reads it.
package account;

import com.google.android.gms.common.ConnectionResult;

import internal.ResolveAccountResponse;

public class SignInResponse {
    public ConnectionResult connectionResult;
    public ResolveAccountResponse resolveAccountResponse;
}
