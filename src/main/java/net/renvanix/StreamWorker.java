/*
 * Base for listeners that move data through a ClientHandler on a background thread. The
 * constructor gets the handler from createWorker(port, host) and keeps the thread name. start
 * clears stopped and launches the thread, sendBytes forwards only while the handler is active, and
 * stop disconnects and joins. State, openness and error come straight from the handler.
 */
package net.renvanix;

public abstract class StreamWorker
implements SessionListener {
    public final ClientHandler handler;
    public boolean stopped = true;
    public Thread thread;
    public final String threadName;

    public StreamWorker(int n, String string, String string2) {
        // createWorker runs during this constructor, before subclass field initializers, so
        // implementations cannot rely on their own fields.
        this.handler = this.createWorker(n, string2);
        this.threadName = string;
    }

    public abstract ClientHandler createWorker(int port, String host);

    public int getStartDelay() {
        return 0;
    }

    @Override
    public final int getState() {
        return this.handler.state;
    }

    @Override
    public final boolean isOpen() {
        return this.handler.isActive();
    }

    @Override
    public final String getError() {
        return this.handler.errorMessage;
    }

    @Override
    public final boolean isStopped() {
        return this.stopped;
    }

    public final boolean sendBytes(byte[] byArray, int n) {
        if (!this.stopped && this.handler.isActive()) {
            return this.handler.sendBytes(byArray, n);
        }
        // While running, an inactive handler gets a fresh thread if the last one ended, and this
        // chunk is reported unsent.
        if (!this.stopped) {
            this.startThread();
        }
        return false;
    }

    @Override
    public final boolean start() {
        this.stopped = false;
        return this.startThread();
    }

    public final boolean startThread() {
        ClientHandler clientHandler = this.handler;
        try {
            // A thread starts only when none exists or the last one ended, so calls while one runs
            // return false.
            if (this.thread == null || !this.thread.isAlive()) {
                clientHandler.stopped = false;
                clientHandler.startDelay = this.getStartDelay();
                this.thread = new Thread((Runnable)clientHandler);
                this.thread.setName(this.threadName);
                this.thread.start();
                return true;
            }
        }
        catch (Exception exception) {}
        return false;
    }

    @Override
    public final void stop() {
        this.stopped = true;
        try {
            if (this.thread != null && this.thread.isAlive()) {
                ClientHandler clientHandler = this.handler;
                if (clientHandler != null) {
                    // Disconnecting first unblocks the handler; the join then waits up to 500 ms
                    // before interrupting, errors are ignored and the reference is cleared.
                    clientHandler.disconnect();
                }
            }
            if (this.thread != null) {
                this.thread.join(500L);
                if (this.thread.isAlive()) {
                    this.thread.interrupt();
                }
            }
        }
        catch (Exception exception) {
        }
        this.thread = null;
    }
}
