// Stands in for play-services-base's obfuscated receiver-registration helper: the flag it registers with on API 33+ (Context.RECEIVER_EXPORTED), read by app.util2.ExceptionNotifier kind 11.
package compat;

public final class ContextCompatHelper {
    public static final int registerFlags = 2;
}
