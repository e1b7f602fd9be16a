/*
 * Draws a density-scaled waypoint marker. It is a translucent radial-gradient circle with a black
 * outline for types 0 and 1, plus a red crosshair for type 0, followed by the label drawn beside
 * it, first filled in black and then stroked in light yellow. The state picks the circle colours:
 * 1 is magenta, 2 is green, any other value is yellow. setState triggers a redraw. The drawable
 * reports a 30 dp square size.
 */
package app.waypoint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public final class MarkerIconDrawable extends Drawable {
    /**
     * Flag 1 is ANTI_ALIAS_FLAG. The one Paint is reused for every step, so each step resets its
     * shader, colour and style.
     */
    public final Paint paint = new Paint(1);
    public RadialGradient gradient;
    /**
     * The label is drawn on every draw call, so it needs a value before the drawable is shown.
     */
    public String label = null;
    public int state = 0;
    public final int type;
    public final float scale;

    public MarkerIconDrawable(Context context, int type) {
        this.type = type;
        // Pixels per dp; for example 2.0 on an xhdpi screen.
        this.scale = context.getResources().getDisplayMetrics().density;
    }

    public final void setState(int state) {
        this.state = state;
        invalidateSelf();
    }

    public void draw(Canvas canvas) {
        Rect bounds = copyBounds();
        // With density 2.0, circleSize is 12 and iconSize is 30: a 12 px radius circle centred at
        // (left+30, top+30), the middle of the 60 px box.
        int circleSize = (int) ((12.0f * this.scale) / 2.0f);
        int iconSize   = (int) ((30.0f * this.scale) / 2.0f);
        int centerColor,outerColor;
        // Every colour has alpha 0x66, about 40% opacity, so the map shows through the circle.
        if (state == 1) {
            centerColor  = 0x66ff00ff;
            outerColor = 0x66cc00cc;
        } else if (state == 2) {
            centerColor  = 0x6600ff00;
            outerColor = 0x6600cc00;
        } else {
            centerColor  = 0x66ffff00;
            outerColor = 0x66cccc00;
        }
        if (type == 1 || type == 0) {
            this.gradient = new RadialGradient((float) (bounds.left + iconSize), (float) (bounds.top + iconSize), (float) circleSize, centerColor, outerColor, Shader.TileMode.CLAMP);
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setShader(this.gradient);
            canvas.drawCircle((float) (bounds.left + iconSize), (float) (bounds.top + iconSize), (float) circleSize, this.paint);
            // The shader is cleared first, or the outline would be painted with the gradient
            // instead of black.
            this.paint.setShader(null);
            // -16777216 is 0xFF000000, opaque black.
            this.paint.setColor(-16777216);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(this.scale * 1.0f);
            canvas.drawCircle((float) (bounds.left + iconSize), (float) (bounds.top + iconSize), (float) circleSize, this.paint);
        }
        if (type == 0) {
            // The pre-increment also grows circleSize, so for type 0 the label below moves 2 px
            // further right. At density 2.0 the arms run 13 px each way from the centre, one pixel
            // past the circle.
            int markerSize = ++circleSize;
            // -65536 is 0xFFFF0000, opaque red.
            this.paint.setColor(-65536);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(this.scale * 2.0f);
            canvas.drawLine((float) ((bounds.left - markerSize) +iconSize), (float) (bounds.top + iconSize), (float) ((bounds.left + markerSize) + iconSize), (float) (bounds.top + iconSize), this.paint);
            canvas.drawLine((float) (bounds.left + iconSize), (float) ((bounds.top - markerSize) + iconSize), (float) (bounds.left + iconSize), (float) ((bounds.top + markerSize) + iconSize), this.paint);
        }
        this.paint.setStrokeWidth(this.scale / 2.0f);
        this.paint.setTextSize(this.scale * 20.0f);
        this.paint.setColor(-16777216);
        this.paint.setStyle(Paint.Style.FILL);
        // The baseline sits on the circle's centre line, and x is past the circle plus one dp. At
        // density 2.0 this is left+56, or left+58 for type 0.
        canvas.drawText(this.label, (int) (((float) ((bounds.left + (circleSize*2) + iconSize)) + this.scale)), (float) (bounds.top + iconSize), this.paint);
        this.paint.setStyle(Paint.Style.STROKE);
        // -192 is 0xFFFFFF40; this second stroked pass outlines the black fill.
        this.paint.setColor(-192);
        canvas.drawText(this.label, (int) (((float) ((bounds.left + (circleSize*2) + iconSize)) + this.scale)), (float) (bounds.top + iconSize), this.paint);
    }

    /**
     * Alpha and colour filters are ignored; all colours are fixed in draw.
     */
    public void setAlpha(int i) {
    }

    public void setColorFilter(ColorFilter colorFilter) {
    }

    public int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, matching the 40% alpha circle.
        return -3;
    }

    public int getIntrinsicWidth() {
        // 30 dp, for example 60 px at density 2.0, which is twice iconSize so the circle centre
        // lands mid-box.
        return (int) (this.scale * 30.0f);
    }

    public int getIntrinsicHeight() {
        return (int) (this.scale * 30.0f);
    }
}
