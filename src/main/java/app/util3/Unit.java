/*
 * Singleton marker with one shared INSTANCE whose toString returns fixed text.
 */
package app.util3;

public final class Unit {
    public static final Unit INSTANCE = new Unit();

    public final String toString() {
        return "kotlin.Unit";
    }
}
