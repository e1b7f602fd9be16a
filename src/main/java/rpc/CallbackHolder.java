package rpc;

/**
 * The request line of an HTTP-style request, e.g. "GET /BASE HTTP/1.1": method, path and protocol
 * version. SocketThread builds it from a caster client's first line and keeps it in a
 * DispatchHolder with the header lines.
 */
public final class CallbackHolder {
    public final String method;
    public final String path;
    public final String version;

    /**
     * The two trailing ints are passed by the request parser (28 and 0) and are not read by any
     * code in the project.
     */
    public CallbackHolder(String method, String path, String version, int reserved, int flags) {
        // Stored as given, with no trimming, case change or null check; reserved and flags are not
        // kept.
        this.method = method;
        this.path = path;
        this.version = version;
    }
}
