/*
 * Immutable holder of three objects with value semantics, like Pair: equals checks the components
 * in order and stops at the first mismatch, and hashCode folds the three hashes with multiplier
 * 31.
 */
package app.util3;

import android.util.Size;
import android.view.Surface;

import java.io.Serializable;

public final class Triple implements Serializable {
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The fields are typed Object, but the constructor accepts only a Surface and a Size for the
     * first two components; the third may be anything, including null.
     */
    public Triple(Surface first, Size second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Triple)) {
            return false;
        } else {
            Object otherItem = ((Triple)other).first;
            if (!SettingsUtil.areEqual(this.first, otherItem)) {
                return false;
            } else {
                otherItem = ((Triple)other).second;
                if (!SettingsUtil.areEqual(this.second, otherItem)) {
                    return false;
                } else {
                    Object otherThird = ((Triple)other).third;
                    return SettingsUtil.areEqual(this.third, otherThird);
                }
            }
        }
    }

    public final int hashCode() {
        Object item = this.first;
        int thirdHash = 0;
        int hash;
        if (item == null) {
            hash = 0;
        } else {
            hash = item.hashCode();
        }

        int firstPart = (hash * 31);
        item = this.second;
        if (item == null) {
            hash = 0;
        } else {
            hash = item.hashCode();
        }

        item = this.third;
        if (item != null) {
            thirdHash = item.hashCode();
        }

        // Null parts count as 0; hashes 1, 2 and 3 give (1 * 31 + 2) * 31 + 3 = 1026.
        return (firstPart + hash) * 31 + thirdHash;
    }

    public final String toString() {
        return "(" + this.first + ", " + this.second + ", " + this.third + ')';
    }
}
