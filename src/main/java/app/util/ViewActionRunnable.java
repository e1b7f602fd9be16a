/*
 * Runnable form of the list-to-views sync. When run, it passes the owner's primaryList (mode 0) or
 * secondaryList (any other mode), together with the two views, to StatusPacket.syncViews.
 */
package app.util;

import android.view.View;

public final class ViewActionRunnable implements Runnable {
   public final StatusPacket owner;
   public final View firstView;
   public final View secondView;
   public final int mode;

   public ViewActionRunnable(StatusPacket owner, View firstView, View secondView, int mode) {
      this.mode = mode;
      this.owner = owner;
      this.firstView = firstView;
      this.secondView = secondView;
   }

   @Override
   public final void run() {
      switch(this.mode) {
      case 0:
         StatusPacket.syncViews(this.owner.primaryList, this.firstView, this.secondView);
         break;
      default:
         StatusPacket.syncViews(this.owner.secondaryList, this.firstView, this.secondView);
      }
   }
}
