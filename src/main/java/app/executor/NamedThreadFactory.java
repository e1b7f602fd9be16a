/*
 * Creates threads whose names carry a per-factory sequence number. The constructor chosen fixes
 * the naming scheme: the no-argument one gives disk-I/O names, the int one gives audio names and
 * wraps the task, and the Object one gives I/O names.
 */
package app.executor;

import java.util.Locale;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {

    public final int kind;
    /**
     * Each factory has its own counter starting at 0, so the first thread ends in 0 and numbering
     * restarts for every new factory.
     */
    public final AtomicInteger threadCounter;


    public NamedThreadFactory() {
        this.kind = 0;
        this.threadCounter = new AtomicInteger(0);
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable r) {
        Thread thread;
        // getAndIncrement keeps the numbers unique even when threads are requested concurrently.
        AtomicInteger atomicInteger = this.threadCounter;
        switch (this.kind) {
            case 0:
                thread = new Thread(r);
                thread.setName("arch_disk_io_" + atomicInteger.getAndIncrement());
                break;
            case 1:
                // In this scheme the thread runs a wrapper built from r rather than r itself.
                androidx.activity.d_2 wrappedRunnable = new androidx.activity.d_2(20, r);
                thread = new Thread(wrappedRunnable);
                // Locale.US keeps the digits ASCII whatever the device locale, so names stay
                // predictable.
                thread.setName(String.format(Locale.US, "CameraX-camerax_audio_%d", Integer.valueOf(atomicInteger.getAndIncrement())));
                break;
            default:
                thread = new Thread(r);
                thread.setName(String.format(Locale.US, "CameraX-camerax_io_%d", Integer.valueOf(atomicInteger.getAndIncrement())));
                break;
        }
        return thread;
    }

    /**
     * The argument is ignored; only the choice of this overload, which sets kind 1, matters.
     */
    public NamedThreadFactory(int ignored) {
        this.kind = 1;
        this.threadCounter = new AtomicInteger(0);
    }

    /**
     * The argument is ignored; this overload sets kind 2, which newThread handles in its default
     * branch.
     */
    public NamedThreadFactory(Object ignored) {
        this.kind = 2;
        this.threadCounter = new AtomicInteger(0);
    }
}
