// Stands in for play-services-tasks' obfuscated Task implementation: its lock, state flags, listener queue and result, as app.util2.ExceptionNotifier kinds 12-15 use them.
package tasks;

import android.app.Activity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;

import java.util.ArrayDeque;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

public class TaskImpl extends Task<Object> {
    // Runners waiting for the task to finish; flush runs each once.
    public static final class Listeners {
        private final ArrayDeque<Runnable> queue = new ArrayDeque<>();

        synchronized void add(Runnable runner) {
            queue.add(runner);
        }

        private synchronized Runnable poll() {
            return queue.poll();
        }

        public void flush(TaskImpl task) {
            for (Runnable runner = poll(); runner != null; runner = poll()) {
                runner.run();
            }
        }
    }

    public final Object lock = new Object();
    public boolean complete;
    public boolean canceled;
    public final Listeners listeners = new Listeners();
    private Object result;
    private Exception exception;

    public void setResult(Object value) {
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
        }
        listeners.flush(this);
    }

    public void setException(Exception failure) {
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            exception = failure;
        }
        listeners.flush(this);
    }

    private Task<Object> whenDone(Executor executor, Runnable runner) {
        listeners.add(() -> executor.execute(runner));
        synchronized (lock) {
            if (!complete) {
                return this;
            }
        }
        listeners.flush(this);
        return this;
    }

    @Override
    public Task<Object> addOnSuccessListener(OnSuccessListener<? super Object> listener) {
        // Runs the listener on the completing or calling thread; Play services uses the main
        // thread.
        return addOnSuccessListener(Runnable::run, listener);
    }

    @Override
    public Task<Object> addOnSuccessListener(Activity activity, OnSuccessListener<? super Object> listener) {
        // Kept after the activity stops; Play services removes it in onStop.
        return addOnSuccessListener(activity::runOnUiThread, listener);
    }

    @Override
    public Task<Object> addOnSuccessListener(Executor executor, OnSuccessListener<? super Object> listener) {
        return whenDone(executor, () -> {
            if (isSuccessful()) {
                listener.onSuccess(getResult());
            }
        });
    }

    @Override
    public Task<Object> addOnFailureListener(OnFailureListener listener) {
        // Same thread here; Play services uses the main thread.
        return addOnFailureListener(Runnable::run, listener);
    }

    @Override
    public Task<Object> addOnFailureListener(Activity activity, OnFailureListener listener) {
        // Kept after onStop, unlike Play services.
        return addOnFailureListener(activity::runOnUiThread, listener);
    }

    @Override
    public Task<Object> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return whenDone(executor, () -> {
            Exception failure = getException();
            if (failure != null) {
                listener.onFailure(failure);
            }
        });
    }

    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    @Override
    public Object getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (canceled) {
                throw new CancellationException("Task is already canceled.");
            }
            if (exception != null) {
                throw new RuntimeExecutionException(exception);
            }
            return result;
        }
    }

    @Override
    public <X extends Throwable> Object getResult(Class<X> type) throws X {
        synchronized (lock) {
            if (type.isInstance(exception)) {
                throw type.cast(exception);
            }
        }
        return getResult();
    }

    @Override
    public boolean isCanceled() {
        synchronized (lock) {
            return canceled;
        }
    }

    @Override
    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && !canceled && exception == null;
        }
    }
}
