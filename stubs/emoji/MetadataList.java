// Stands in for emoji2's flatbuffer MetadataList under the name app.misc.DispatchHolder kind 7 uses (size = listLength).
package emoji;

public interface MetadataList {
    int size();
}
