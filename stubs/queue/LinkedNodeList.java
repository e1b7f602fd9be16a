// Stands in for an unidentified R8-renamed library doubly linked list (app.util2.ExceptionNotifier kind 8 unlinks from it).
package queue;

public class LinkedNodeList {
    public ListNode head;
    public ListNode tail;

    public boolean contains(ListNode node) {
        for (ListNode n = head; n != null; n = n.next) {
            if (n == node) {
                return true;
            }
        }
        return false;
    }
}
