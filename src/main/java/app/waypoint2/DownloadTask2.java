/*
 * Runs MeshStore.buildBinaryFromZip from sourcePath to targetPath, passing the task's listener. If
 * that throws and a listener is set, the exception is posted to the handler as an
 * ExceptionNotifier.
 */
package app.waypoint2;

public final class DownloadTask2 extends Task {
    public String sourcePath;
    public String targetPath;

    @Override
    public final void run() {
        try {
            MeshStore.buildBinaryFromZip(sourcePath, targetPath, listener);
        } catch (Exception exception) {
            exception.getMessage();
            if (listener != null) {
                handler.post(new app.util2.ExceptionNotifier(this, 19, exception));
            }
        }
    }
}
