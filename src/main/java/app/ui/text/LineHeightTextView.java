/*
 * Text view whose setTextAppearance also applies a line height taken from the style, unless the
 * theme's textAppearanceLineHeightEnabled flag is false. The resolver follows theme attribute
 * references, so the style may give a size directly or point at a theme attribute.
 */
package app.ui.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.google.android.material.resources.MaterialAttributes;

import androidx.appcompat.widget.AppCompatTextView;

import app.res.styleable.StyleableIds;
import jp.garmerix.drgps.myzox.R;

/** TextView that applies the line height defined by a text appearance. */
public final class LineHeightTextView extends AppCompatTextView {
	/**
	 * Tries the indices in order and stops at the first non-negative pixel size; returns -1 if
	 * none is set or sources is empty.
	 */
	public static int resolveDimensionPixelSize(Context context, TypedArray typedArray, int... sources) {
		int lineHeight = -1;
		for (int i = 0; i < sources.length && lineHeight < 0; ++i) {
			TypedValue typedValue = new TypedValue();
			if (typedArray.getValue(sources[i], typedValue) && typedValue.type == TypedValue.TYPE_ATTRIBUTE) {
				TypedArray temp = context.getTheme().obtainStyledAttributes(new int[] { typedValue.data });
				lineHeight = temp.getDimensionPixelSize(0, -1);
				temp.recycle();
			} else {
				lineHeight = typedArray.getDimensionPixelSize(sources[i], -1);
			}
		}
		return lineHeight;
	}

	@Override
	public final void setTextAppearance(Context context, int style) {
		super.setTextAppearance(context, style);
		if (MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true)) {
			TypedArray ta = context.getTheme().obtainStyledAttributes(style, StyleableIds.lineHeightAttrs);
			int lineHeight = resolveDimensionPixelSize(getContext(), ta, 1, 2);
			ta.recycle();
			// A negative result means the style sets no line height, so the current one is kept.
			if (lineHeight >= 0) {
				setLineHeight(lineHeight);
			}
		}
	}

	public LineHeightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
