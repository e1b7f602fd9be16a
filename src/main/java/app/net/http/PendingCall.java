/*
 * Wraps an HTTP request factory built from a transport, together with byte counters and a state
 * that starts pending.
 */
package app.net.http;

import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;

public final class PendingCall {
    public final HttpRequestFactory call;
    public long bytesReceived;
    public long bytesSent;
    /** Starts at {@link #STATE_PENDING}. */
    public int state;

    public PendingCall(HttpTransport requestReady, HttpRequestInitializer requestWriter) {
        this.state = STATE_PENDING;
        // A null transport is rejected before any factory is made.
        if (requestReady == null) throw new NullPointerException();
        if (requestWriter != null) {
            this.call = requestReady.createRequestFactory(requestWriter);
        } else {
            this.call = requestReady.createRequestFactory(null);
        }
    }

    /**
     * State of a newly created call.
     */
    static final int STATE_PENDING = 1;
}
