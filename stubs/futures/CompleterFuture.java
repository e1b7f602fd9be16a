// Stands in for CameraX's future that a CallbackToFutureAdapter completer finishes (CameraX is not served), as app.util2.ExceptionNotifier kind 2 reads its completer.
package futures;

import completion.Completer;

public class CompleterFuture {
    public Completer completer;
}
