package standin;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Play services' token call (GoogleAuthUtil.getToken asks Play services' auth service, which is not here), answered
 * by the stand-in sign-in service that signed the account in (StandInLink.signIn). Registered for every test in
 * robolectric.properties.
 */
@Implements(GoogleAuthUtil.class)
public class GoogleAuthShadow {
    /**
     * Set by StandInLink.signIn and cleared by signOut; static so it holds across shadow
     * instances.
     */
    static StandInSignIn service;

    @Implementation
    protected static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        // With nobody signed in, the call fails as it does when the auth service is unavailable.
        if (service == null) {
            throw new GoogleAuthException("ServiceUnavailable");
        }
        return service.token(accountName, scope);
    }
}
