// Stands in for an unidentified R8-renamed library task that DispatchTask kind 1 runs.
package u0;

public final class UpdateTask {
    public void execute() {
    }
}
