// Stands in for play-services-auth's internal result callback of the account-data call that app.misc.DispatchHolder sends.
package tasks;

public interface AuthCallback {
}
