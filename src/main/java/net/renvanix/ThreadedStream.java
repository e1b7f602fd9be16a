/*
 * Abstract StreamWorker that only passes constructor arguments through.
 */
package net.renvanix;

public abstract class ThreadedStream
extends StreamWorker {
    public ThreadedStream(int n, String string, String string2) {
        super(n, string, string2);
    }
}
