package app.waypoint2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL to a file. Progress goes to the listener as (total, current) bytes while the
 * file is written; the end is posted through the handler: completion as ActionRunnable kind 25,
 * a failure as ExceptionNotifier kind 18.
 */
public final class DownloadTask extends Task {
    public final String url;
    public final String path;

    public DownloadTask(String url, String path, ProgressListener listener) {
        this.url = url;
        this.path = path;
        this.listener = listener;
    }

    @Override
    public final void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                int code = connection.getResponseCode();
                // Any code outside 200 to 299 fails, for example 404. HttpURLConnection does not
                // follow a redirect from http to https, so such a 301 also ends here.
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code + " " + url);
                }
                // -1 when the server sends no length
                long total = connection.getContentLengthLong();
                long current = 0L;
                byte[] buffer = new byte[16384];
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(path)) {
                    int count;
                    // read() returns -1 at the end of the stream; with a non-empty buffer it never
                    // returns 0.
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                        current += count;
                        if (listener != null) {
                            // Called on the download thread, not through the handler. total may be
                            // -1.
                            listener.onProgress(total, current);
                        }
                    }
                }
            } finally {
                // Disconnects even when the response or a write fails.
                connection.disconnect();
            }
            // The file at path holds whatever was written before a failure. The end is posted only
            // when there is a listener.
            if (listener != null) {
                handler.post(new androidx.activity.ActionRunnable(25, this));
            }
        } catch (Exception exception) {
            if (listener != null) {
                handler.post(new app.util2.ExceptionNotifier(this, 18, exception));
            }
        }
    }
}
