// Stands in for the peer SDK's OnCallback, whose Java class is not in the tree: the event callback that Peer, DataConnection and Room call.
package io.zenlevik.Peer;

public interface OnCallback {
    void onCallback(Object object);
}
