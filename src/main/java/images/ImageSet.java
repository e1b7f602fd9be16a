package images;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/** The rows of an image list dialog; the listener draws each row. */
public final class ImageSet extends BaseAdapter {
    public ArrayList items = new ArrayList();
    public ImagePrepareListener listener;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return listener.getView(this, position, convertView, parent);
    }
}
