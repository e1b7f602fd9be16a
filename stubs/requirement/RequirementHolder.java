// Stands in for play-services' internal RemoteCall (accept client, result), as app.misc.DispatchHolder implements it for the account-data call.
package requirement;

public interface RequirementHolder {
    void fetchAuthData(com.google.android.gms.common.internal.a_2 client, Object result);
}
