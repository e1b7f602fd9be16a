// Stands in for the peer SDK's ConnectOption (not in the tree): the options of a data connection.
package io.zenlevik.Peer;

public final class ConnectOption {
    /** Label the remote peer sees on the connection. */
    public String label;
}
