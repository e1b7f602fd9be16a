/*
 * Hosts the thumbnail grid and holds the state it shares with the adapter and listeners: the
 * current action mode and its callback. files must be assigned before onCreateView builds the
 * adapter from it.
 */
package app.datalog.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.garmerix.drgps.myzox.R;

public class ThumbnailFragment extends Fragment {
    public RecyclerView recyclerView;
    public ThumbnailAdapter adapter;
    public List files;
    public ActionMode actionMode;  // アクションモードを保持
    public ActionModeCallback actionModeCallback;

    public ThumbnailFragment() {
        actionModeCallback = new ActionModeCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_thumbnail, container, false);
        recyclerView = v.findViewById(R.id.recyclerView);

        // 画面の向き判定
        int orientation = getResources().getConfiguration().orientation;
        // Eight columns in landscape, four otherwise; onConfigurationChanged applies the same
        // rule.
        int spanCount = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 8 : 4;

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        adapter = new ThumbnailAdapter(this, files, getContext());
        recyclerView.setAdapter(adapter);

        return v;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;
        int spanCount = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 8 : 4;

        // Only the layout manager is replaced, so the adapter and its selection survive the
        // change.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount)); // スパンを変更
    }

    /**
     * Leaves actionModeCallback null, so whoever creates the fragment must set it before a long
     * press can start selection mode.
     */
    public ThumbnailFragment(int i) {}
 }
