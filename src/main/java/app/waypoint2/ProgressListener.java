/*
 * Callbacks through which a running task reports progress, completion or an error.
 */
package app.waypoint2;

public interface ProgressListener {
    void onProgress(long current, long total);
    void onComplete();
    void onError(String error);
}
