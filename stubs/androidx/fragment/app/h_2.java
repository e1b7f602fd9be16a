// Stands in for androidx.fragment's package-private DefaultSpecialEffectsController.AnimationInfo (a = completeSpecialEffect), as app.misc.DispatchHolder's cancel listener calls it.
package androidx.fragment.app;

public abstract class h_2 {
    public abstract void a();
}
