// Stands in for androidx.concurrent-futures' CallbackToFutureAdapter.Completer (not on the classpath), which CameraX's PendingSnapshot copy only holds and compares.
package app.future;

public final class Completer {
}
