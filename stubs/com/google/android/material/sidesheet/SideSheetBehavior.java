// Stands in for material's SideSheetBehavior (material 1.8+, not in the served 1.2.1): its drag helper, state and setStateInternal under R8 names.
package com.google.android.material.sidesheet;

import androidx.customview.widget.ViewDragHelper;

public class SideSheetBehavior {
    public ViewDragHelper i;
    public int h;

    public void s(int state) {
        h = state;
    }
}
