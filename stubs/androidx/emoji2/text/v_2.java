// Stands in for emoji2's package-private MetadataRepo.Node (a = put), as app.misc.DispatchHolder kind 7 (a copy of MetadataRepo) builds its trie; the real repo is emoji2's own.
package androidx.emoji2.text;

public final class v_2 {
    public v_2(int defaultChildrenSize) {
    }

    public void a(p_2 metadata, int start, int end) {
        throw new UnsupportedOperationException("emoji metadata is kept by emoji2's own MetadataRepo");
    }
}
