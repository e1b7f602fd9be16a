// Stands in for play-services-tasks' obfuscated listener runners (continuation, complete, failure, success): the source (a continuation or lock) and the receiver (a task or listener), as app.util2.ExceptionNotifier kinds 12-15 read them.
package tasks;

public class AsyncState {
    public final Object source;
    public final Object receiver;

    public AsyncState(Object source, Object receiver) {
        this.source = source;
        this.receiver = receiver;
    }
}
