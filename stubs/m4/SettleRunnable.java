// Stands in for material SideSheetBehavior.StateSettlingTracker (material 1.8+, not in the served 1.2.1).
package m4;

public final class SettleRunnable {
    public boolean posted;
    public Object behavior;
    public int targetState;

    public void continueSettling(int state) {
        targetState = state;
    }
}
