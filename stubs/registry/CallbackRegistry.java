// Stands in for an unidentified R8-renamed library class whose static holder app.util2.ExceptionNotifier kind 12 reads.
package registry;

import app.util.CallbackHolder;

public final class CallbackRegistry {
    public static CallbackHolder holder;
}
