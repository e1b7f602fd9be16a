/*
 * Adapter with two row styles, chosen by constructor. In mode 0 it shows CharSequence choices
 * through the base ArrayAdapter. As each row is drawn, it re-applies the check marks from the
 * ActivityRef's checkedItems to the host ListView. In mode 1 it shows LabelValue pairs in rows
 * inflated from exif_item_list, using the LayoutInflater stored in host.
 */
package app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.garmerix.drgps.FullImageActivity;
import jp.garmerix.drgps.myzox.R;
import app.ui2.LabelValue;

    /**
 * Adapter for the items of a dialog choice list and for the EXIF item list.
 */
  
    public final class ItemListAdapter extends ArrayAdapter {
    	/**
    	 * owner is an ActivityRef in mode 0 and a FullImageActivity in mode 1; host is the
    	 * ListView in mode 0 and a LayoutInflater in mode 1.
    	 */
    	public final Object owner;
    	public final Object host;
    	public final int mode;
    	
    	public ItemListAdapter(ActivityRef activityList, Context context, int resource, CharSequence[] textNames, ListView host){
    	  super(context, resource, android.R.id.text1, textNames);
    	  owner = activityList;
          this.host = host;


          mode = 0;
        }
         
     public ItemListAdapter(FullImageActivity activity, Context context,
    		 ArrayList data) {
    	 
    	 super(context, 0, data);
    	 this.owner = activity;
    	 mode = 1;
    	 host = (LayoutInflater) context
    		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         
         
     }
     
        
		@Override
		public final View getView(int position, View convertView, ViewGroup parent){
			switch (mode) {
			case 0: {
				View res = super.getView(position, convertView, parent);
				// A null checkedItems skips marking; otherwise the array is indexed by row
				// position. Rows marked false are left as the ListView has them and are not
				// unchecked.
				if(((ActivityRef)owner).checkedItems != null){
					if(((ActivityRef)owner).checkedItems[position]){
						((ListView)host).setItemChecked(position, true);
					}
				}

				return res;
			}
			default: {
				// Every item in data must be a LabelValue, or this cast fails.
				LabelValue temp = (LabelValue) getItem(position);

				View view = convertView;
				// A recycled row is reused as it is; only a missing row is inflated, and with no
				// parent.
				if (view == null) {

					LayoutInflater inflater = (LayoutInflater) host;
					view = inflater.inflate(R.layout.exif_item_list, null);
				}

				// TextView
				TextView showLabel = (TextView) view.findViewById(R.id.txtTitle);
				showLabel.setText(temp.label);
				TextView showValue = (TextView) view.findViewById(R.id.txtValue);
				showValue.setText(temp.value);

				return view;
			}
			}
		}

}
