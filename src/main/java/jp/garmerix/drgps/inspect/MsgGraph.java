/*
 * Custom view that plots byte samples as a yellow line chart on a dark gray background. The height
 * is split into 15 units, with red reference lines at 7 and 10 units. Only the most recent window
 * of 300 or 160 samples is drawn, so the trace restarts at the left edge once a window fills.
 */
package jp.garmerix.drgps.inspect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class MsgGraph extends View{

    public final Rect bounds = new Rect();
    public final Paint paint = new Paint();
    /**
     * Filled by outside code; each value is drawn as that many vertical units above the bottom.
     */
    public final ArrayList<Byte> samples = new ArrayList<>();

    public int width;
    public int height;

    public boolean longHistory = true;

    public MsgGraph(Context context, AttributeSet atrs) {
        super(context, atrs);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        bounds.left = 0;
        // onDraw relies on these cached sizes, so nothing is visible before the first layout.
        width = w;
        bounds.right = width;
        bounds.top = 0;
        height = h;
        bounds.bottom = height;
    }

    @Override
    public final void onDraw(Canvas canvas) {

        bounds.top = 0;
        bounds.left = 0;

        bounds.right = width;
        bounds.bottom = height;

        paint.setColor(Color.DKGRAY);
        canvas.drawRect(bounds, paint);

        int len = longHistory?300:160;
        // Integer division runs before the float conversion: with a width of 1000 and a length of
        // 300, h1 is 1000/305 = 3.
        float h1 = width / (len + 5);
        float h2 = height / 15;

        paint.setStrokeWidth(2);

        paint.setColor(Color.RED);
        canvas.drawLine(0, (float) height - (h2 * 10), width, (float) height - (h2 * 10), paint);
        canvas.drawLine(0, (float) height - (h2 * 7), width, (float) height - (h2 * 7), paint);

        paint.setColor(Color.YELLOW);

        // Start of the current window; with exactly 300 samples and a length of 300 it is 300, so
        // nothing is drawn until two more arrive.
        int i1 = samples.size() / len * len ;

        for (int i = i1; i < samples.size() - 1; i++) {
            int ii = i % len;
            // Sample i is drawn at its place ii in the window, so 350 samples draw samples 300..349.
            float bb = samples.get(i);
            float cc = samples.get(i + 1);
            canvas.drawLine(ii * h1, (float) height - bb * h2, (ii * h1) + h1, (float) height - cc * h2, paint);
        }
    }

    public void setCLAS(boolean longHistory) {
         // The view is not invalidated here, so the new length shows on the next redraw.
         this.longHistory = longHistory;
    }
}
