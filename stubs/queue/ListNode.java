// Stands in for an unidentified R8-renamed library list node (app.util2.ExceptionNotifier kind 8).
package queue;

public class ListNode {
    public ListNode previous;
    public ListNode next;
}
