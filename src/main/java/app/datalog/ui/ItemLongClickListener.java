/*
 * Long-pressing a media cell starts selection mode if it is not already active, then toggles that
 * cell's selection and rebinds the grid so the checkmarks and click listeners update.
 */
package app.datalog.ui;

import android.view.View;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final ThumbnailAdapter adapter;
    public final int position;

    public ItemLongClickListener(ThumbnailAdapter adapter, int position){
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        if (adapter.fragment.actionMode == null) {
            adapter.fragment.getActivity().startActionMode(adapter.fragment.actionModeCallback);
            adapter.notifyDataSetChanged();  // UI更新
        }
        adapter.toggleSelection(position);
        adapter.notifyDataSetChanged(); // UI更新
        return true;
    }
}
