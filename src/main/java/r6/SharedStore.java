/*
 * Holds one SharedState, created when this class initializes; final, so it is never replaced.
 */
package r6;

import w6.SharedState;

/**
 * アプリ全体で共有される SharedState を保持する。
 */
public abstract class SharedStore {

    public static final SharedState INSTANCE = new SharedState();
}
