// Stands in for an R8-merged two-slot holder (i, j); app.image.options.NoOpBitmapPool uses it as the cardview delegate (T = setShadowPadding).
package com.google.android.gms.internal.auth;

public class m_2 {
    public Object i;
    public Object j;

    public void T(int left, int top, int right, int bottom) {
    }
}
