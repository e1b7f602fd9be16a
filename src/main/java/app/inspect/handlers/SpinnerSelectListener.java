/*
 * Handles two spinners, chosen by kind: 0 rebuilds the diagnostic inspection state when the test
 * type changes, and any other value applies a receiver or antenna choice and its picture. The
 * object and view fields are slots cast per kind. For kind 0, data is the diagnostic activity. For
 * other kinds, data is a MultiRoleHandler, target a RawLogHeader, adapter an ArrayAdapter and
 * defaultView an ImageView.
 */
package app.inspect.handlers;

import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.gnss.RawLogHeader;
import app.net.http.MultiRoleHandler;
import app.waypoint.ReceiverPanel;

import jp.garmerix.drgps.inspect.RecieverDiagnosticActivity;

public final class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {
	public final View defaultView, holderView, itemView;
	public final Object target;
	public final Object data;
	public final Object adapter;

	public final int kind;

	@Override
    public final void onNothingSelected(AdapterView argAV) {
    }

    public SpinnerSelectListener(Object data, View holderView, Object target,
                                 View item, Object ref, View defaultView,
                                 int kind) {
        this.kind = kind;
		this.data = data;
		this.holderView = holderView;
		this.target = target;
        this.itemView = item;
		this.adapter = ref;
        this.defaultView = defaultView;
	}

    @Override
    public final void onItemSelected(AdapterView parentAV, View v, int position, long id) {
        switch (kind) {
            case 0:
                follow(parentAV, v, position, id);
                break;
            default:
                topViews(parentAV, v, position, id);
                break;
        }
    }

    void follow(AdapterView parentAV, View v, int position, long id) {
        RecieverDiagnosticActivity outer = (RecieverDiagnosticActivity) this.data;
        boolean checked = outer.ethCheck.isChecked();
        // A new state with every check flag false means a type change throws away all earlier
        // check results.
        InspectionState state = new InspectionState();
        state.checked = false;
        state.showStatusA = true;
        state.showStatusB = true;
        state.showStatusC = true;
        state.showStatusD = true;
        state.showStatusE = true;
        state.showStatusF = true;
        state.showStatusG = true;
        state.showSignal = false;
        state.showGps = false;
        state.showBattery = false;
        state.showTemperature = false;
        state.showCompass = false;
        state.showAntenna = false;
        state.showRelay = false;
        state.showSensor = false;
        state.showLink = false;
        state.showTimer = false;
        state.showCheck = false;
        state.showPower = false;
        state.showOk = false;
        state.showDone = false;
        state.showExtra = false;
        state.showExtraB = false;
        state.showExtraC = false;
        state.showExtraD = false;
        state.visiblePosition = 0;
        state.pending = false;
        // The selected position becomes the mode, and the Ethernet checkbox supplies checked.
        InspectionState.configure(state, position, checked);
        // The state is published before visiblePosition is adjusted, so the steps below change the
        // activity's live object.
        outer.inspectionState = state;
        // visiblePosition is taken from the diagnostic spinner's last visible position. If it is
        // 2, C and A are cleared; otherwise configure runs again with the same mode and checked,
        // leaving the flags as the first call set them.
        if ((state.visiblePosition = outer.diagTypeSpinner.getLastVisiblePosition()) == 2) {
            state.showStatusC = false;
            state.showStatusA = false;
        } else {
            InspectionState.configure(state, state.mode, state.checked);
        }
        // The five views follow status flags F, A, B, G and C in that order, and updateViews runs
        // afterwards.
        this.holderView.setVisibility(outer.inspectionState.showStatusF ? View.VISIBLE : View.GONE);
        ((View) this.target).setVisibility(outer.inspectionState.showStatusA ? View.VISIBLE : View.GONE);
        this.itemView.setVisibility(outer.inspectionState.showStatusB ? View.VISIBLE : View.GONE);
        ((View) this.adapter).setVisibility(outer.inspectionState.showStatusG ? View.VISIBLE : View.GONE);
        this.defaultView.setVisibility(outer.inspectionState.showStatusC ? View.VISIBLE : View.GONE);
        outer.updateViews();
    }

    void topViews(AdapterView parentAV1, View v1, int position1, long id1) {
        TextView sp = (TextView) v1;
        // varpos stays 0 when there is no view or the item is "Other", and that clears the image
        // below.
        int varpos = 0;
        if(sp != null){
            // An item whose text contains "Other" opens the custom-entry layout. A pending antenna
            // type is moved into the edit text and cleared on the header, so it fills the field
            // only once.
            int indexOf = sp.getText().toString().indexOf("Other");
            if (indexOf >= 0) {
                LinearLayout ll = (LinearLayout)this.holderView;
                ll.setVisibility(View.VISIBLE);
                RawLogHeader value = (RawLogHeader)this.target;
                if(false == value.getAntennaType().equals("")){
                    ((EditText)this.itemView).setText(value.getAntennaType());
                    value.setAntennaType("");
                } else {
                    ((EditText)this.itemView).setText("");
                }
            } else {
                LinearLayout ll = (LinearLayout)this.holderView;
                ll.setVisibility(View.GONE);
                CharSequence s = (CharSequence)( (ArrayAdapter)this.adapter).getItem(position1);
                ((EditText)this.itemView).setText(s);
                // For a named item, the adapter text is copied into the edit text and the item
                // text is looked up for a drawable resource.
                varpos = ReceiverPanel.drawableForReceiver(sp.getText().toString());
            }
        }

        ImageView iv = (ImageView)this.defaultView;
        if(0 < varpos){
            iv.setImageResource(varpos);
            // scrollToDescendant exists only from API 29, so older versions just set the image.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MultiRoleHandler on = (MultiRoleHandler)this.data;
                ((ScrollView) on.payload).scrollToDescendant(iv);
            }
        }
        else{
            iv.setImageDrawable(null);
        }

    }

}
