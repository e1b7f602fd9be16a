package app.gnss;

import java.nio.ByteBuffer;

public final class SentenceBuffer extends FrameHeader {

    public int index;
    public String[] sentences;
    public ByteBuffer buffer;

    /**
     * Locked on this so sentences and index change together; an empty string clears sentences to
     * null, and null text throws.
     */
    public final void setSentences(String text) {

        synchronized (this) {

            if (!text.equals("")) {

                sentences = text.split("\n");
                int i = 0;

                while (i < sentences.length) {
                    String s = sentences[i];
                    i++;
                }

                // Index restarts at the first sentence of each new text.
                index = 0;

            } else {
                sentences = null;
            }
        }
    }
}
