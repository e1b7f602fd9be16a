/*
 * Wraps a non-null Throwable as a serializable value: the constructor rejects null through
 * checkParameterNotNull, equals compares the wrapped exceptions, and hashCode and toString
 * delegate to the exception.
 */
package app.util3;

import java.io.Serializable;

public final class Failure implements Serializable {
    public final Throwable exception;

    public Failure(Throwable exception) {
        SettingsUtil.checkParameterNotNull(exception, "exception");
        this.exception = exception;
    }

    public final boolean equals(Object other) {
        return other instanceof Failure && SettingsUtil.areEqual(this.exception, ((Failure)other).exception);
    }

    public final int hashCode() {
        return this.exception.hashCode();
    }

    public final String toString() {
        return "Failure(" + this.exception + ')';
    }
}
