// Stands in for an unidentified R8-renamed library type that DispatchTask kind 0 calls; the name is the renamer's.
package app.work;

public final class DriveSyncState {
    public boolean triggered;
    public int state;

    public void proceed() {
    }
}
