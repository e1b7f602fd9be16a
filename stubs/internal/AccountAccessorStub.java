// Stands in for play-services-basement's IAccountAccessor.Stub base as R8 left it: a static read before the binder's local interface is queried (app.util2.ExceptionNotifier kind 10).
package internal;

public final class AccountAccessorStub {
    public static int stubVersion;
}
