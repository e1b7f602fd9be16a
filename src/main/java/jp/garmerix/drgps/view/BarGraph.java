package jp.garmerix.drgps.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Up to four horizontal bars stacked from top to bottom, one per value. A value is drawn against a
 * full scale of 60 (the C/N0 range in dB-Hz shown by the satellite list); larger values fill the
 * bar, and a negative value leaves its bar out.
 */
public class BarGraph extends View {
    public static final int FULL_SCALE = 60;

    public final Paint paint = new Paint();
    /**
     * Both start at 0: a value of 0 draws a zero-length bar.
     */
    public final int[] colors = new int[4];
    public final int[] values = new int[4];

    public BarGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Follows the user's font scale, so text sized with it grows with the system font setting.
     */
    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

    public void setColors(int color0, int color1, int color2, int color3) {
        colors[0] = color0;
        colors[1] = color1;
        colors[2] = color2;
        colors[3] = color3;
        invalidate();
    }

    public void setValues(int value0, int value1, int value2, int value3) {
        values[0] = value0;
        values[1] = value1;
        values[2] = value2;
        values[3] = value3;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn while the padding leaves no room.
        if (width <= 0 || height <= 0) {
            return;
        }
        // Each value gets a quarter of the height, with 15% of the slot left above and below its
        // bar; height 100 gives slot 25, gap 3.75 and a bar 17.5 high.
        float slot = height / 4.0f;
        float gap = slot * 0.15f;
        for (int i = 0; i < 4; i++) {
            if (values[i] < 0) {
                continue;
            }
            // Width 300 and value 45 give 225; a value of 75 is clamped to 60 and gives the full
            // 300.
            float length = width * Math.min(values[i], FULL_SCALE) / (float) FULL_SCALE;
            float top = getPaddingTop() + slot * i + gap;
            paint.setColor(colors[i]);
            canvas.drawRect(getPaddingLeft(), top, getPaddingLeft() + length, top + slot - 2 * gap, paint);
        }
    }
}
