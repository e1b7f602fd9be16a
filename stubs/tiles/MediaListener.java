// Stands in for osmdroid's MapTileFileStorageProviderBase, whose onMediaMounted/onMediaUnmounted are protected: what SystemEventReceiver's media branch calls.
package tiles;

public interface MediaListener {
    void onMediaMounted();

    void onMediaUnmounted();
}
