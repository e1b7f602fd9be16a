// Stands in for Google sign-in and its token service (Play services' account and auth services, which can't be had
// here): the phone's Google account signs in with the scopes the app's sign-in options ask for (its email only when
// "email" is asked), and a token is issued for an account and scopes it granted. Tokens are made up here and mean
// nothing outside the stand-ins; StandInDrive asks which scopes a token carries.
package standin;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class StandInSignIn {
    /** The Google account on the phone. */
    public final String email;

    private final Set<String> granted = new HashSet<>();
    private final Map<String, Set<String>> tokens = new HashMap<>();

    public StandInSignIn(String email) {
        this.email = email;
    }

    /** The account signed in with the options' scopes, as the sign-in screen returns it (valid for an hour). */
    public synchronized GoogleSignInAccount signIn(GoogleSignInOptions options) {
        Set<Scope> scopes = new HashSet<>(options.getScopes());
        for (Scope scope : scopes) {
            granted.add(scope.getScopeUri());
        }
        String id = Long.toString(email.hashCode() & 0xffffffffL);
        return GoogleSignInAccount.zaa(id, null, granted.contains("email") ? email : null, null, null, null, null,
                System.currentTimeMillis() / 1000 + 3600, id, scopes);
    }

    /**
     * A token for the account and the "oauth2:" scopes (space-separated), as Play services' token service
     * gives it; refused for another account or a scope the account has not granted.
     */
    public synchronized String token(String accountName, String oauth2Scopes) throws GoogleAuthException {
        Set<String> scopes = new HashSet<>(Arrays.asList(oauth2Scopes.replaceFirst("^oauth2:", "").trim().split(" +")));
        if (!email.equals(accountName) || !granted.containsAll(scopes)) {
            // Play services throws UserRecoverableAuthException, which carries the consent
            // screen's intent, for a scope not granted; this stub throws its plain superclass.
            throw new GoogleAuthException("NeedPermission");
        }
        String token = "standin-" + UUID.randomUUID();
        tokens.put(token, scopes);
        return token;
    }

    /** Whether the token was issued here with the scope. */
    public synchronized boolean grants(String token, String scope) {
        Set<String> scopes = tokens.get(token);
        return scopes != null && scopes.contains(scope);
    }
}
