// Stands in for an R8-renamed Pools.SimplePool (size, kind), as app.misc.DispatchHolder kinds 5 and 6 create them (copies of the ConstraintLayout solver cache and coordinatorlayout's DirectedAcyclicGraph).
package pools;

public final class RingBuffer {
    public final Object[] pool;
    public final int kind;

    public RingBuffer(int size, int kind) {
        this.pool = new Object[size];
        this.kind = kind;
    }
}
