/*
 * While selection mode is active, a tap toggles the cell's selection and rebinds the grid;
 * removing the last selection ends the mode.
 */
package app.datalog.ui;

import android.view.View;

public final class SelectionClickListener implements View.OnClickListener {
    public final ThumbnailAdapter adapter;
    public final int position;

    public SelectionClickListener(ThumbnailAdapter adapter, int position){
        this.adapter = adapter;
        this.position = position;
    }
    @Override
    public void onClick(View v) {
        adapter.toggleSelection(position);
        adapter.notifyDataSetChanged(); // UI更新
    }
}
