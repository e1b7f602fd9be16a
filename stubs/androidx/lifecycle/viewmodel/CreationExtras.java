// Stands in for androidx.lifecycle.viewmodel.CreationExtras of lifecycle-viewmodel 2.5+ (the build has lifecycle 2.3.1).
package androidx.lifecycle.viewmodel;

public abstract class CreationExtras {
    public static final class Empty extends CreationExtras {
        public static final Empty INSTANCE = new Empty();

        private Empty() {
        }
    }
}
