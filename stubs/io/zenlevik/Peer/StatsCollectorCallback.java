// Stands in for the peer SDK's StatsCollectorCallback (not in the tree): the native side reports connection statistics to it.
package io.zenlevik.Peer;

public interface StatsCollectorCallback {
}
