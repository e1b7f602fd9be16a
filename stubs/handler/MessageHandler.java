// Stands in for material's StateListAnimator animation-end listener (kind 6 of an R8-merged listener), as app.misc.DispatchHolder kind 14 adds it to each animator.
package handler;

import android.animation.AnimatorListenerAdapter;

public final class MessageHandler extends AnimatorListenerAdapter {
    public final int kind;
    public final Object owner;

    public MessageHandler(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
