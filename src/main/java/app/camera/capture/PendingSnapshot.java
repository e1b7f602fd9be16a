/*
 * Holds the JPEG quality, rotation in degrees and completer of one snapshot request as an
 * immutable value. Two requests are equal when all three fields match, and hashCode mixes the same
 * three fields so that equal values hash alike.
 */
package app.camera.capture;

import app.future.Completer;

public final class PendingSnapshot {
    public final int jpegQuality;
    public final int rotationDegrees;
    public final Completer completer;

    public PendingSnapshot(int jpegQuality, int rotationDegrees, Completer completer) {
        this.jpegQuality = jpegQuality;
        this.rotationDegrees = rotationDegrees;
        this.completer = completer;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean result = true;
        if (obj == this) {
            return true;
        }
        if (obj instanceof PendingSnapshot) {
            PendingSnapshot other = (PendingSnapshot) obj;
            if (this.jpegQuality != other.jpegQuality || this.rotationDegrees != other.rotationDegrees || !this.completer.equals(other.completer)) {
                result = false;
            }
            return result;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order, multiplying the running value by 1000003 between
        // them, so swapped quality and rotation values usually hash differently; int overflow just
        // wraps.
        return ((((this.jpegQuality ^ 1000003) * 1000003) ^ this.rotationDegrees) * 1000003) ^ this.completer.hashCode();
    }

    @Override
    public final String toString() {
        return "PendingSnapshot{jpegQuality=" + this.jpegQuality + ", rotationDegrees=" + this.rotationDegrees + ", completer=" + this.completer + "}";
    }
}
