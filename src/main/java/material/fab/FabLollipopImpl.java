/*
 * Builds the background and drives the elevation of a floating action button on Lollipop and
 * later. setBackground wraps a ripple around either the tinted shadow drawable alone or a stroke
 * layer plus that shadow. It keeps each layer in the shared base-class fields, which
 * setRippleColor later updates in place. On API 21, onStateChanged sets elevation and translationZ
 * directly; newer levels get a StateListAnimator built in onElevationsChanged. getPadding works
 * out padding that grows a small button to minSize, and updatePadding applies it when
 * needsPaddingUpdate holds.
 */
package material.fab;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.Property;
import android.view.View;

import app.mapview.MultiHandler;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import compat.ResourceUtil;

import java.util.ArrayList;
import java.util.Objects;

import jp.garmerix.drgps.myzox.R;

import material.shadow.ShadowDrawable;
import material.shadow.ShadowShape;
import material.util.ColorStateListUtil;

public final class FabLollipopImpl
extends MapLayerBase {
    public StateListAnimator stateAnimator;

    public FabLollipopImpl(FloatingActionButton floatingActionButton, MultiHandler multiHandler) {
        super(floatingActionButton, multiHandler);
    }

    @Override
    public final void setBackground(ColorStateList colorStateList, PorterDuff.Mode mode, ColorStateList colorStateList2, int n) {
        // The shadow drawable is rebuilt on every call, and a shape must already be set because
        // createBackgroundDelegate rejects a null shape with NullPointerException.
        this.shadowDrawable = this.createBackgroundDelegate();
        ((Drawable)this.shadowDrawable).setTintList(colorStateList);
        if (mode != null) {
            ((Drawable)this.shadowDrawable).setTintMode(mode);
        }
        ((ShadowDrawable)this.shadowDrawable).setContext(this.view.getContext());
        Drawable drawable;
        // A positive border width adds a stroke drawable under the shadow, since LayerDrawable
        // draws in array order; zero or less leaves borderDrawable null.
        if (n > 0) {
            Context context = this.view.getContext();
            StrokeDrawable strokeDrawable = new StrokeDrawable(Objects.requireNonNull(this.shape));
            strokeDrawable.topOuterColor = ResourceUtil.getColor(context, R.color.design_fab_stroke_top_outer_color);
            strokeDrawable.topInnerColor = ResourceUtil.getColor(context, R.color.design_fab_stroke_top_inner_color);
            strokeDrawable.endInnerColor = ResourceUtil.getColor(context, R.color.design_fab_stroke_end_inner_color);
            strokeDrawable.endOuterColor = ResourceUtil.getColor(context, R.color.design_fab_stroke_end_outer_color);
            float width = n;
            // The width is applied only when it differs from the drawable's value; applying it
            // also sets the paint's stroke width and marks the shader for rebuilding.
            if (strokeDrawable.borderWidth != width) {
                strokeDrawable.borderWidth = width;
                strokeDrawable.paint.setStrokeWidth(width * 1.3333f);
                strokeDrawable.shaderDirty = true;
                strokeDrawable.invalidateSelf();
            }
            // The tint colour is resolved for the drawable's current state, keeping the previous
            // tintColor when the list has no entry for that state.
            if (colorStateList != null) {
                strokeDrawable.tintColor = colorStateList.getColorForState(strokeDrawable.getState(), strokeDrawable.tintColor);
            }
            strokeDrawable.tint = colorStateList;
            strokeDrawable.shaderDirty = true;
            strokeDrawable.invalidateSelf();
            this.borderDrawable = strokeDrawable;
            drawable = new LayerDrawable(new Drawable[]{this.borderDrawable, (Drawable)this.shadowDrawable});
        } else {
            this.borderDrawable = null;
            drawable = (Drawable)this.shadowDrawable;
        }
        ColorStateList colorStateList3 = ColorStateListUtil.sanitize(colorStateList2);
        this.rippleDrawable = new RippleDrawable(colorStateList3, drawable, null);
        this.background = this.rippleDrawable;
    }

    @Override
    public final void setRippleColor(ColorStateList colorStateList) {
        // An existing ripple has its colour changed in place; before setBackground has made one,
        // the base class handles the colour.
        if (this.rippleDrawable instanceof RippleDrawable) {
            ((RippleDrawable)this.rippleDrawable).setColor(ColorStateListUtil.sanitize(colorStateList));
        } else {
            super.setRippleColor(colorStateList);
        }
    }

    @Override
    public final void onElevationsChanged(float f, float f2, float f3) {
        // On API 21 only the drawable state is refreshed; elevation there is set by
        // onStateChanged.
        if (Build.VERSION.SDK_INT == 21) {
            this.view.refreshDrawableState();
        } else {
            // The animator is rebuilt only while the view still holds the one this class last
            // installed, so an animator set elsewhere is left in place.
            if (this.view.getStateListAnimator() == this.stateAnimator) {
                // StateListAnimator runs the first entry whose states match, so pressed (elevation
                // f, translationZ f3) must come before focused, hovered and enabled (f, f2); with
                // f=6, f2=2, f3=8 a pressed button sits at 6 plus 8.
                StateListAnimator stateListAnimator = new StateListAnimator();
                AnimatorSet animatorSet = this.createElevationAnimator(f, f3);
                stateListAnimator.addState(MapLayerBase.STATE_PRESSED, (Animator)animatorSet);
                animatorSet = this.createElevationAnimator(f, f2);
                stateListAnimator.addState(MapLayerBase.STATE_FOCUSED, (Animator)animatorSet);
                animatorSet = this.createElevationAnimator(f, f2);
                stateListAnimator.addState(MapLayerBase.STATE_HOVERED, (Animator)animatorSet);
                animatorSet = this.createElevationAnimator(f, f2);
                stateListAnimator.addState(MapLayerBase.STATE_ENABLED, (Animator)animatorSet);
                // The resting entry sets elevation to f at once, then runs its translationZ steps
                // one after another at 100 ms each; API 22 to 24 first animate to the current
                // translationZ, delaying the fall to 0 by 100 ms.
                animatorSet = new AnimatorSet();
                int n = Build.VERSION.SDK_INT;
                ArrayList<Animator> arrayList = new ArrayList<Animator>();
                arrayList.add(ObjectAnimator.ofFloat(view, (String)"elevation", (float[])new float[]{f}).setDuration(0L));
                if (n >= 22 && n <= 24) {
                    arrayList.add(ObjectAnimator.ofFloat(view, (Property)View.TRANSLATION_Z, (float[])new float[]{this.view.getTranslationZ()}).setDuration(100L));
                }
                arrayList.add(ObjectAnimator.ofFloat(view, (Property)View.TRANSLATION_Z, (float[])new float[]{0.0f}).setDuration(100L));
                animatorSet.playSequentially(arrayList.toArray(new Animator[0]));
                animatorSet.setInterpolator((TimeInterpolator)MapLayerBase.INTERPOLATOR);
                stateListAnimator.addState(MapLayerBase.STATE_RESTING, (Animator)animatorSet);
                animatorSet = this.createElevationAnimator(0.0f, 0.0f);
                stateListAnimator.addState(MapLayerBase.STATE_DISABLED, (Animator)animatorSet);
                this.stateAnimator = stateListAnimator;
                this.view.setStateListAnimator(this.stateAnimator);
            }
        }
        if (this.needsPaddingUpdate()) {
            this.updatePadding();
        }
    }

    /**
     * Elevation jumps to f with zero duration while translationZ animates to f2 over 100 ms, both
     * under INTERPOLATOR; (0, 0) gives the disabled entry.
     */
    public final AnimatorSet createElevationAnimator(float f, float f2) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play((Animator)ObjectAnimator.ofFloat(this.view, (String)"elevation", (float[])new float[]{f}).setDuration(0L)).with((Animator)ObjectAnimator.ofFloat(this.view, (Property)View.TRANSLATION_Z, (float[])new float[]{f2}).setDuration(100L));
        animatorSet.setInterpolator((TimeInterpolator)INTERPOLATOR);
        return animatorSet;
    }

    @Override
    public final float getElevation() {
        return this.view.getElevation();
    }

    @Override
    public final void onPreDraw() {
    }

    @Override
    public final void onStateChanged(int[] nArray) {
        if (Build.VERSION.SDK_INT == 21) {
            // An enabled view takes the stored elevation, pressed wins over focus or hover, and
            // any other state falls through to translationZ 0; a disabled view gets 0 for both.
            if (this.view.isEnabled()) {
                this.view.setElevation(this.elevation);
                if (this.view.isPressed()) {
                    this.view.setTranslationZ(this.pressedTranslationZ);
                    return;
                }
                if (this.view.isFocused() || this.view.isHovered()) {
                    this.view.setTranslationZ(this.focusedTranslationZ);
                    return;
                }
            } else {
                this.view.setElevation(0.0f);
            }
            this.view.setTranslationZ(0.0f);
        }
    }

    @Override
    public final void onShadowChanged() {
    }

    @Override
    public final void getPadding(Rect rect) {
        if (((FloatingActionButton)this.handler.target).r) {
            super.getPadding(rect);
        } else if (this.paddingEnabled && this.view.getSizeDimension() < this.minSize) {
            int n = (this.minSize - this.view.getSizeDimension()) / 2;
            rect.set(n, n, n, n);
        } else {
            rect.set(0, 0, 0, 0);
        }
    }

    @Override
    public final boolean needsPaddingUpdate() {
        // Mirrors the first two branches of getPadding, so padding is refreshed only when
        // getPadding can return something other than zeros.
        return ((FloatingActionButton)this.handler.target).r || this.paddingEnabled && this.view.getSizeDimension() < this.minSize;
    }

    @Override
    public final void onViewAttached() {
        this.updatePadding();
    }

    public final ShadowDrawable createBackgroundDelegate() {
        ShadowShape shadowShape = Objects.requireNonNull(this.shape);
        return new FabShadowDrawable(shadowShape);
    }
}
