package app.events;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests to the session worker: flags holds the pending event bits, values the value given
 * with an event. Other threads post; the worker takes them in EventDispatcher.dispatch. state 2
 * means a session is reading and may act on them.
 */
public final class EventFlags {
    public int flags;
    public final Map<Integer, Integer> values = new HashMap<>();
    public int state;

    public synchronized void addFlag(int flag) {
        // Bits are ORed, so an event posted twice before the worker takes it runs once.
        this.flags |= flag;
    }

    /**
     * trigger and dispatch only post; neither runs anything.
     */
    public void trigger(int flag) {
        addFlag(flag);
    }

    public void dispatch(int flag) {
        addFlag(flag);
    }

    /**
     * Drops the pending events (a fresh connection starts from the current settings) but 2, the
     * board's info and the receiver's version, which a connection does not ask for by itself.
     */
    public synchronized void flush() {
        // Keeps bit 2 and nothing else; every posted value is dropped, including those of the bits
        // kept.
        this.flags &= 2;
        this.values.clear();
    }

    public synchronized void setState(int state) {
        this.state = state;
    }

    /** Takes the pending bits and leaves none; the values stay readable until replaced. */
    public synchronized int take() {
        int taken = this.flags;
        this.flags = 0;
        return taken;
    }

    public synchronized int valueOf(int flag) {
        Integer value = this.values.get(flag);
        // An event posted without a value reads as 0.
        return value != null ? value : 0;
    }
}
