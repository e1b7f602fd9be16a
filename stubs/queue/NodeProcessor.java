// Stands in for an unidentified R8-renamed library owner of a node list that processes the nodes taken off it (app.util2.ExceptionNotifier kind 8).
package queue;

public abstract class NodeProcessor {
    public final LinkedNodeList list = new LinkedNodeList();

    public abstract void process(ListNode node);
}
