// Stands in for the peer SDK's PeerCredential (not in the tree): a credential handed to the native peer as it is.
package io.zenlevik.Peer;

public final class PeerCredential {
}
