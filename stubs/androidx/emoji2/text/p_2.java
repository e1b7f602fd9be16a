// Stands in for emoji2's EmojiMetadata with its package-private (repo, index) constructor (c = getId, b = getCodepointsLength), as app.misc.DispatchHolder kind 7 creates it with itself as the repo.
package androidx.emoji2.text;

public final class p_2 {
    public final Object repo;
    public final int index;

    public p_2(Object repo, int index) {
        this.repo = repo;
        this.index = index;
    }

    public int c() {
        // Throws where emoji2's getId returns the id.
        throw new UnsupportedOperationException("emoji metadata is read by emoji2's own MetadataRepo");
    }

    public int b() {
        throw new UnsupportedOperationException("emoji metadata is read by emoji2's own MetadataRepo");
    }
}
