package server;

import app.bt.ReceiverSettings;

/**
 * Where the app's own TCP data output goes (PREF_DATA_HOST_ADDR_AND, PREF_DATA_TCP_PORT_AND); the
 * settings that hold it are its owner.
 */
public final class DataServerConfig {
    public ReceiverSettings owner;
    /**
     * port is 0 and host is null until the owner fills them.
     */
    public int port;
    public String host;
}
