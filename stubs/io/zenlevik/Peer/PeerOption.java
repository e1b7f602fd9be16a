// Stands in for the peer SDK's PeerOption (not in the tree): the options a Peer is created with.
package io.zenlevik.Peer;

public final class PeerOption {
    /** API key of the signalling service. */
    public String key;
    /** Domain registered for that key. */
    public String domain;
    /** Hardware video codecs (true) or software ones. */
    public boolean hwcodec = true;
}
