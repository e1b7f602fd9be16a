/*
 * Draws a polar sky plot of satellites: elevation rings, compass letters, one coloured dot per
 * satellite and a colour legend. onMeasure and onSizeChanged fix the centre and radius that onDraw
 * uses, and the owner fills satellites and sets heading, maskAngle and the other public fields for
 * the next onDraw to read. The grid and satellites are drawn on a canvas turned by -heading, which
 * is turned back before the legend so the legend stays upright.
 */
package jp.garmerix.drgps.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import app.gnss.ChannelState;
import app.gnss.NmeaParser;

public class SkyView extends View implements View.OnLongClickListener
{
	public final Paint paint = new Paint();

	public int radius;

	public int centerX;

	public int centerY;

	/**
	 * Elevation in degrees below which the plot is shaded grey; 0 or less draws no shading.
	 */
	public float maskAngle = 0;

	/**
	 * Degrees the plot is turned counter-clockwise in onDraw, applied to rings, letters and
	 * satellites but not to the legend.
	 */
	public float heading = 0;

    public boolean rotateMode = false;

	public final int symbolSize = (int) dpToPx(15);

	public final Rect textBounds = new Rect();

	public NmeaParser satellites;

	public final DashPathEffect dashEffect;

	public final float dpToPx(final float dp)
	{
		return dp * getResources().getDisplayMetrics().density;
	}

	@Override
	public final void onDraw(final Canvas canvas)
	{
		super.onDraw(canvas);

		final Paint p = paint;

		p.setStrokeWidth(1.5f);
		p.setTextSize(BarGraph.spToPx(getContext(), 16));

		// マスク角より低い範囲を塗りつぶし
		if( maskAngle > 0.0f )
		{
			int circleRadius = 0;
			p.setColor(0xff444444);
			p.setStyle(Style.FILL);
			circleRadius = radius;
			canvas.drawCircle(centerX, centerY, circleRadius, p);
			p.setColor(0xff000000);
			final float targetMaskAngle = maskAngle;
			final float angleDiff = 90.0f - targetMaskAngle;
			// The inner black disc's radius is (90 - maskAngle) / 90 of the plot, leaving a grey
			// ring for low elevations; e.g. maskAngle 15 with radius 450 gives 375.
			final double scaleFactor = angleDiff * radius / 90.0;
			circleRadius = (int) scaleFactor;
			canvas.drawCircle(centerX, centerY, circleRadius, p);
		}
		p.setColor(0xffcccccc);
		canvas.rotate(-heading,	centerX, centerY);

		p.setStyle(Style.STROKE);
		// Seven rings from the outside in at radius * i / 6, so each step is 15 degrees of
		// elevation; index 0 is a zero-radius circle at the centre.
		for( int circleIndex = 6; circleIndex >= 0; --circleIndex )
		{
			final int currentRadius = radius;
			final double divisor = 6.0;
			final double stepScale = currentRadius / divisor;
			final double radiusF = stepScale * circleIndex;
			final int circleRadius = (int) radiusF;
			final DashPathEffect effect = dashEffect;
			p.setPathEffect(effect);
			p.setStyle(Style.STROKE);
			canvas.drawCircle(centerX, centerY, circleRadius, p);
			final int textY = centerY - circleRadius;
			p.setPathEffect(null);

			// 角度目盛り描画
			if( circleIndex > 0 )
			{
				// Labels run from 0 on the outer ring (i = 6) to 75 on the innermost (i = 1),
				// drawn just right of each ring's top point.
				final int label = 90 - circleIndex * 15;
				final String text = Integer.toString(label);
				float offsetX = 0;
				// 最外周だけオフセットを大きくする
				if( circleIndex < 6 )
				{
					offsetX = dpToPx(2);
				}
				else
				{
					offsetX = dpToPx(8);
				}
				final float textX = centerX + (float) offsetX;
				canvas.drawText(text, textX, textY, p);
			}
		}

		// 横
		p.setStyle(Style.STROKE);
		canvas.drawLine(centerX - radius, centerY, centerX + radius,
				(float) centerY, p);

		// 縦
		canvas.drawLine((float) centerX, centerY - radius, centerX, centerY
				+ radius, p);

		p.setPathEffect(null);

		p.setStyle(Style.FILL);
		final Rect bounds = textBounds;

		// The bounds of "N" size all four compass letters, which sit just outside the plot at top,
		// bottom, right and left.
		p.getTextBounds("N", 0, 1, bounds);
		canvas.drawText("N", centerX - bounds.width() / 2, centerY - radius
				- bounds.height() / 2, p);
		canvas.drawText("S",
				centerX - bounds.width() / 2,
				(float) (centerY + radius + bounds.height()) + dpToPx(4), p);
		canvas.drawText(
				"E",
				(float) (centerX + radius + bounds.width()) - dpToPx(4),
				(float) (centerY + bounds.height() / 2), p);
		canvas.drawText(
				"W",
				(float) centerX - radius - bounds.width() - dpToPx(7),
				(float) (centerY + bounds.height() / 2), p);

		final int size = symbolSize;

		if( satellites != null )
		{

			for( int i = 0; i < satellites.satelliteCount; ++i )
			{
				final ChannelState cs = satellites.getRecord(i);

				if( cs == null || !(cs.code > 0) )
					continue;

				// The low byte of code is taken as elevation in degrees and turned into distance
				// from the centre: 90 lands on the centre and 0 on the outer ring; e.g. 30 with
				// radius 450 gives r = 300.
				final double elevation = 90 - (cs.code & 0xff);
				final double s = elevation / 90.0;
				final double r = ((double) radius) * s;
				// count is taken as an azimuth in degrees and converted to radians; sin for x and
				// -cos for y put 0 at the top and increase clockwise, so 90 lands right of the
				// centre.
				final double theta = ((double) cs.count) * 0.017453292519943295;
				final int x = (int) (centerX + r * Math.sin(theta));
				int y = (int) (centerY + r * -Math.cos(theta));

				int color = 0xff000000; // 不透明

				// Untracked satellites are left with only a 0x33 alpha and black RGB before the
				// system colour is ORed in, so they show faint.
				if( !cs.tracked )
				{
					color &= 0x33ffffff;

					switch( cs.slot )
					{
						case 4:
						case 5:
						case 6:
						case 7:
							// 使用衛星の方を明るく表示
							if( !cs.tracked )
								color = 0x33000000;
							break;
						default:
							color = 0x33000000;
							break;
					}
				}

				// Type picks the system colour, matching the legend; the last branch also sets the
				// alpha byte to ff, so an unknown type is drawn opaque grey even when untracked.
				if( cs.type == 0 )
					color |= 0x0000b000; // 緑
				else if( cs.type == 2 )
					color |= 0x000000ff; // 青
				else if( cs.type == 5 )
					color |= 0x00ff0000; // 赤
				else if( cs.type == 6 )
					color |= 0x00c000c0; // 紫
				else if( cs.type == 3 )
					color |= 0x00ffff00; // 黄
				else
					color |= 0xff444444;

				p.setColor(color);
				p.setStyle(Style.FILL);

				// シンボル描画
				canvas.drawCircle(x, y, cs.group * size / 60, p);

				int textColor = 0;

				if( cs.tracked )
				{
					if( cs.type != 3 )
						textColor = 0xffffffff;
					else
						// 黄色のシンボルは暗い文字色で表示
						textColor = 0xff444444;
				}
				else
				{
					textColor = 0xffcccccc;
				}

				p.setColor(textColor);

				p.setTextSize(BarGraph.spToPx(getContext(), 14));
				final String t = Integer.toString(cs.subtype);
				// The label, cs.subtype, is centred on the dot using its measured bounds.
				p.getTextBounds(t, 0, t.length(), bounds);
				canvas.drawText(Integer.toString(cs.subtype), x
						- bounds.width() / 2, y + bounds.height() / 2, p);
			}
		}

		canvas.rotate(heading, centerX, centerY);

		// Measured at the paint's current size, 14sp after any satellite label and 16sp otherwise;
		// the width of "GPS" sets where the second legend column starts.
		p.getTextBounds("GPS", 0, 3, bounds);

		// 衛星システムごとの色の凡例表示
		final float rectX = size * 1.5f;
		// Legend rows sit 1.5 symbol sizes apart, starting 1.5 sizes down, and each dot's centre
		// is half a size above its row's text baseline.
		int rectY = (int) rectX;

		p.setColor(0xff00b000);													// GPS 緑
		canvas.drawCircle((float) (size / 2), (float) (rectY - size / 2), (float) (size / 2), p);

		p.setColor(0xffcccccc);
		canvas.drawText("GPS", (float) size * 1.2f, rectY, p);

		p.setColor(0xffff0000);												 // QZSS 赤
		canvas.drawCircle((float) (size * 2 + bounds.width() + size / 2), (float) (rectY - size / 2), (float) (size / 2), p);

		p.setColor(0xffcccccc);
		canvas.drawText("QZS", (float) size * 1.2f + (float) (size * 2 + bounds.width()), rectY, p);

		rectY += rectX * 1.0f;

		p.setColor(0xff0000ff);															 // GALILEO 青
		canvas.drawCircle((float) (size / 2), (float) (rectY - size / 2), (float) (size / 2),
				p);

		p.setColor(0xffcccccc);
		canvas.drawText("GAL", (float) size * 1.2f, rectY, p);

		rectY += rectX * 1.0f;

		p.setColor(0xffc000c0);																		 // GLONASS 紫
		canvas.drawCircle((float) (size / 2), (float) (rectY - size / 2), (float) (size / 2), p);

		p.setColor(0xffcccccc);

		canvas.drawText("GLO", (float) size * 1.2f, rectY, p);

		rectY += rectX * 1.0f;

		p.setColor(0xffffff00);																	// BEIDOU 黄
		canvas.drawCircle((float) (size / 2), (float) (rectY - size / 2), (float) (size / 2), p);

		p.setColor(0xffcccccc);

		canvas.drawText("BDS", (float) size * 1.2f, rectY, p);
	}

	public SkyView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);

		dashEffect = new DashPathEffect(new float[] { 5, 5 }, 1);
		setOnLongClickListener(this);
	}

    public boolean getRotateMode(){
        return rotateMode;
    }

    public void setRotateMode(boolean value){
        this.rotateMode = value;
    }

    @Override
    public final boolean onLongClick(View pView){
        rotateMode = !rotateMode;
        return true;
    }

	@Override
	public final void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec)
	{
		MeasureSpec.getMode(widthMeasureSpec);
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		MeasureSpec.getMode(heightMeasureSpec);
		Math.min(widthSize, MeasureSpec.getSize(heightMeasureSpec));

		final WindowManager mWinManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);

		final Display mDisp = mWinManager.getDefaultDisplay();

		final DisplayMetrics outMetrics = new DisplayMetrics();

		mDisp.getMetrics(outMetrics);

		final int widthPixels = outMetrics.widthPixels;

		final int heightPixels = outMetrics.heightPixels;

		// Height is the full display height when the display is wider than tall; otherwise the
		// view is made square at the offered width.
		if( heightPixels < widthPixels )
			setMeasuredDimension(widthSize, heightPixels);
		else
			setMeasuredDimension(widthSize, widthSize);

	}

	/**
	 * 画面サイズ変更時にコールバックされる
	 */
	@Override
	public final void onSizeChanged(final int w, final int h,
			final int oldw, final int oldh)
	{
		// 画面サイズから中心を割り出しておく
		centerX = w / 2;
		// The radius comes from the height alone, 45% of it; e.g. h = 1000 gives 450.
		centerY = h / 2;

		// 画面のおさまるように表示サイズを設定する
		radius = (int) (h * 0.9 / 2.0);
	}

}
