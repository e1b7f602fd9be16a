package app.net.http;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.google.api.client.http.HttpIOExceptionHandler;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpUnsuccessfulResponseHandler;

/**
 * Installs itself as the request's I/O exception handler and unsuccessful
 * response handler. It delegates to the handlers it replaces and notifies the
 * callback when they have handled an I/O error or a server error response.
 */
final public class CallbackChain implements HttpUnsuccessfulResponseHandler, HttpIOExceptionHandler {

    /**
     * Notified when a server error was handled.
     */
    public final ServerCallback callback;

    /**
     * The request's previous I/O exception handler.
     */
    public final HttpIOExceptionHandler prevHandler;

    /**
     * The request's previous unsuccessful response handler.
     */
    public final HttpUnsuccessfulResponseHandler nextHandler;

    public CallbackChain(ServerCallback callback, HttpRequest call) {
        this.callback = callback;

        // The old handlers are saved before this one replaces them, so the calls can still be
        // passed on to them.
        this.prevHandler = call.getIOExceptionHandler();
        this.nextHandler = call.getUnsuccessfulResponseHandler();

        call.setIOExceptionHandler(this);
        call.setUnsuccessfulResponseHandler(this);
    }

    @Override
    public final boolean handleResponse(HttpRequest call, HttpResponse response, boolean openCompleted)
            throws IOException {
        // A server error is reported only when the previous handler dealt with a 5xx response
        // after the connection opened; status 503 gives 503 / 100 = 5.
        boolean result = nextHandler != null
                && nextHandler.handleResponse(call, response, openCompleted);
        // only 5xx responses count as server errors
        if (result && openCompleted && response.getStatusCode() / 100 == 5) {
            try {
                callback.onServerError();
            } catch (IOException e) {
                // A failing callback is logged and not rethrown, so the handler's result is still
                // returned.
                LOG.log(Level.WARNING, "exception thrown while calling server callback", e);
            }
        }
        return result;
    }

    @Override
    public final boolean handleIOException(HttpRequest call, boolean mayInterruptIfRunning) throws IOException {
        // Any I/O error the previous handler deals with is reported as a server error, without a
        // status check.
        boolean result = prevHandler != null
                && prevHandler.handleIOException(call, mayInterruptIfRunning);
        if (result) {
            try {
                callback.onServerError();
            } catch (IOException e) {
                LOG.log(Level.WARNING, "exception thrown while calling server callback", e);
            }
        }
        return result;
    }

    public static final Logger LOG = Logger.getLogger(CallbackChain.class.getName());
}
