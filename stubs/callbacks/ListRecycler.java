// Stands in for coordinatorlayout's Pools.Pool of edge lists, as app.misc.DispatchHolder kind 6 (a copy of DirectedAcyclicGraph) hands lists back.
package callbacks;

import java.util.ArrayList;

public interface ListRecycler {
    void recycle(ArrayList list);
}
