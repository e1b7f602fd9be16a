// Stands in for the peer SDK's CallOption (not in the tree): the options of a media call, handed to the native peer as they are.
package io.zenlevik.Peer;

public final class CallOption {
}
