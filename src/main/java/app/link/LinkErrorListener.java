package app.link;

/** Told when a link has connected. */
public interface LinkErrorListener {
    /**
     * Despite the interface name, its only callback reports a successful connection.
     */
    void onConnected();
}
