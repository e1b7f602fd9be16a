/*
 * Computes a value once on first demand and caches it with double-checked locking: value holds the
 * UninitializedValue sentinel until the Initializer has run, the volatile read serves later
 * callers without locking, and the initializer runs under the lock.
 */
package app.util3;

import app.functions.Initializer;

import java.io.Serializable;

public final class Lazy implements Serializable {
    public Initializer initializer;
    public volatile Object value;
    public final Object lock;

    public Lazy(Initializer initializer) {
        super();
        this.initializer = initializer;
        this.value = UninitializedValue.INSTANCE;
        this.lock = this;
    }

    public final Object getValue() {
        Object current = this.value;
        UninitializedValue uninitialized = UninitializedValue.INSTANCE;
        if (current != uninitialized) {
            return this.value;
        } else {
             synchronized(this.lock){
                current = this.value;
                if (current == uninitialized) {
                    Initializer pending = this.initializer;
                    SettingsUtil.checkNotNull(pending);
                    current = pending.invoke();
                    this.value = current;
                    // Clearing the initializer after success releases it; if invoke throws, the
                    // sentinel and the initializer both remain, so the next call retries.
                    this.initializer = null;
                }else{
                    return this.value;
                }
            }

            return current;
        }
    }

    public final String toString() {
        String text;
        // Reads the field directly, so printing never triggers initialization.
        if (this.value != UninitializedValue.INSTANCE){
            text = String.valueOf(this.getValue());
        }
        else{
            text ="Lazy value not initialized yet.";
        }
        return text;
    }
}
