// Stands in for play-services-base's obfuscated SignInCoordinator (its client builder, connection callbacks, scopes and sign-in client), as app.util2.ExceptionNotifier kind 10 reads them.
package api;

import com.google.android.gms.common.api.Api;

import java.util.Set;

import signin.ClientConnectionCallbacks;

public class SignInCoordinator {
    public static Api.AbstractClientBuilder clientBuilder;
    public ClientConnectionCallbacks callbacks;
    public Set scopes;
    public Api.Client signInClient;
}
