package jp.garmerix.drgps.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Bubble level: the bubble moves from the centre by roll (sideways) and pitch (up and down), in
 * degrees; the inner ring is 1 degree and the rim is FULL_SCALE degrees.
 */
public class LevelView extends View {
    public static final double FULL_SCALE = 10.0;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public double pitch = 0.0;
    public double roll = 0.0;

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSensorValues(double pitch, double roll) {
        this.pitch = pitch;
        this.roll = roll;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2.0f;
        float cy = getHeight() / 2.0f;
        float radius = Math.min(cx, cy) * 0.9f;
        if (radius <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0f);
        paint.setColor(0xffcccccc);
        canvas.drawCircle(cx, cy, radius, paint);
        // The inner ring is 1 degree: radius / FULL_SCALE.
        canvas.drawCircle(cx, cy, (float) (radius / FULL_SCALE), paint);
        canvas.drawLine(cx - radius, cy, cx + radius, cy, paint);
        canvas.drawLine(cx, cy - radius, cx, cy + radius, paint);

        // the bubble stays inside the rim
        double dx = roll / FULL_SCALE;
        // Negated because screen y grows downwards, so positive pitch moves the bubble up.
        double dy = -pitch / FULL_SCALE;
        double distance = Math.hypot(dx, dy);
        // Beyond the rim only the direction is kept: roll 20, pitch 0 give dx 2, cut back to 1.
        if (distance > 1.0) {
            dx /= distance;
            dy /= distance;
        }
        // Judged on the unclamped angles, so the bubble turns green only within 1 degree.
        boolean level = Math.hypot(roll, pitch) <= 1.0;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(level ? 0xff00ff00 : 0xffffff00);
        canvas.drawCircle((float) (cx + dx * radius), (float) (cy + dy * radius), radius * 0.12f, paint);
    }
}
