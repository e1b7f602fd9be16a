/*
 * Keeps two views in step with a list. On every scroll callback it passes the scrolled list and
 * both views to StatusPacket.syncViews, and it ignores scroll state changes.
 */
package app.util;

import android.view.View;
import android.widget.AbsListView;

public final class ScrollSyncListener implements AbsListView.OnScrollListener {
	public final View firstView;
	public final View secondView;
	
	public ScrollSyncListener(View firstView, 
		View secondView) {
	  this.firstView = firstView;
	  this.secondView = secondView;
    }
   
	@Override
	public final void onScrollStateChanged(AbsListView view, 
		int scrollState) {
		
	  ;
	}
   
	@Override
	public final void onScroll(AbsListView view, 
		int firstVisibleItem, 
		int visibleItemCount, 
		int totalItemCount) {
	  StatusPacket.syncViews(view, this.firstView, this.secondView);
    }
}
