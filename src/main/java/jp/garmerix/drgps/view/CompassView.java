package jp.garmerix.drgps.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Compass card turned by the heading (yaw, degrees clockwise from north): the letters show where
 * the directions lie, and the fixed mark at the top is the heading.
 */
public class CompassView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Rect textBounds = new Rect();
    public final Path needle = new Path();
    public float heading = 0.0f;

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSensorData(float yaw) {
        heading = yaw;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2.0f;
        float cy = getHeight() / 2.0f;
        // 90% of the smaller half, so the circle and its stroke stay inside the view.
        float radius = Math.min(cx, cy) * 0.9f;
        // Zero before the view is laid out.
        if (radius <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0f);
        paint.setColor(0xffcccccc);
        canvas.drawCircle(cx, cy, radius, paint);

        canvas.save();
        // Turning the card by -heading brings the heading's direction to the top: at heading 90, E
        // sits under the mark.
        canvas.rotate(-heading, cx, cy);
        // a tick every 30 degrees, longer at the four directions
        for (int angle = 0; angle < 360; angle += 30) {
            float inner = radius * (angle % 90 == 0 ? 0.75f : 0.85f);
            canvas.drawLine(cx, cy - radius, cx, cy - inner, paint);
            // Twelve turns of 30 make 360, so the letters below start from the same orientation,
            // with N first.
            canvas.rotate(30, cx, cy);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(BarGraph.spToPx(getContext(), 12));
        String[] letters = {"N", "E", "S", "W"};
        for (int i = 0; i < 4; i++) {
            // N in red, the other letters grey.
            paint.setColor(i == 0 ? 0xffff4444 : 0xffcccccc);
            paint.getTextBounds(letters[i], 0, 1, textBounds);
            // drawText takes the baseline, so half the text height is added to centre each letter
            // at 55% of the radius.
            canvas.drawText(letters[i], cx - textBounds.width() / 2.0f,
                    cy - radius * 0.55f + textBounds.height() / 2.0f, paint);
            canvas.rotate(90, cx, cy);
        }
        // The mark is drawn after the restore, so it does not turn with the card.
        canvas.restore();

        // the heading mark stays at the top
        needle.reset();
        needle.moveTo(cx, cy - radius);
        needle.lineTo(cx - radius * 0.1f, cy - radius * 0.8f);
        needle.lineTo(cx + radius * 0.1f, cy - radius * 0.8f);
        needle.close();
        paint.setColor(0xff00ff00);
        canvas.drawPath(needle, paint);
    }
}
