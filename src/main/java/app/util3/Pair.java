/*
 * Immutable holder of two possibly-null objects with value semantics: equals compares each
 * component through SettingsUtil.areEqual, hashCode combines the component hashes, and toString
 * prints both in parentheses.
 */
package app.util3;

import java.io.Serializable;

public final class Pair implements Serializable {
    public final Object first;
    public final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Pair)) {
            return false;
        } else {
            Object otherFirst = ((Pair)other).first;
            if (!SettingsUtil.areEqual(this.first, otherFirst)) {
                return false;
            } else {
                Object otherSecond = ((Pair)other).second;
                return SettingsUtil.areEqual(this.second, otherSecond);
            }
        }
    }

    public final int hashCode() {
        Object item = this.first;
        int secondHash = 0;
        int firstHash;
        if (item == null) {
            firstHash = 0;
        } else {
            firstHash = item.hashCode();
        }

        item = this.second;
        if (item != null) {
            secondHash = item.hashCode();
        }

        // Null components hash as 0, so a pair of two nulls hashes to 0; for example, a first hash
        // of 2 and a second hash of 5 give 2 * 31 + 5 = 67.
        return firstHash * 31 + secondHash;
    }

    public final String toString() {
        return "(" + this.first + ", " + this.second + ')';
    }
}
