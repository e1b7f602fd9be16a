package app.result;

/** Bytes a link delivered. */
public final class LinkResult {
    public byte[] data;
    /**
     * How many bytes of data hold what the link delivered.
     */
    public int length;
}
