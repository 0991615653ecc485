/*
 * Shows one icon-font glyph as an ImageView drawable, so scaling, tinting and layout work as they
 * do for a bitmap. The glyph string comes from a string resource, either the icon attribute or
 * setImageResource. setImageResource wraps that string in a GlyphDrawable sized from iconSize,
 * which is in sp. The typeface is loaded once per process and shared by every glyph.
 */
package com.z28j.mango.view.iconfont;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.app.mango.R;

/**
 * ImageView that draws one glyph of the icon font. setImageResource takes the glyph's string
 * resource; setColorFilter tints it like any image.
 */
public class IconFontTextView extends ImageView {
    /**
     * Cached once by getIconTypeface and shared by all instances for the life of the process.
     */
    private static Typeface iconTypeface;
    private GlyphDrawable glyph;
    /**
     * Glyph size in sp; converted to pixels each time the glyph is sized.
     */
    private float iconSize = 20f;

    public IconFontTextView(Context context) {
        this(context, null);
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CENTER_INSIDE shrinks a glyph bigger than the view and leaves a smaller one at its own
        // size, centred.
        setScaleType(ScaleType.CENTER_INSIDE);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconFontTextView);
            // iconSize is read before setImageResource below, so the first glyph is sized from the
            // attribute and not from the 20sp default.
            iconSize = a.getFloat(R.styleable.IconFontTextView_iconSize, iconSize);
            int icon = a.getResourceId(R.styleable.IconFontTextView_icon, 0);
            a.recycle();
            if (icon != 0) {
                setImageResource(icon);
            }
        }
    }

    /**
     * Lazy load with no locking: two threads arriving at once could both load the asset, and the
     * last one stored wins.
     */
    static Typeface getIconTypeface(Context context) {
        if (iconTypeface == null) {
            iconTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/iconfont.ttf");
        }
        return iconTypeface;
    }

    /**
     * resId is the string resource of the glyph.
     */
    @Override
    public void setImageResource(int resId) {
        // Each call builds a new drawable; any tint set earlier on the view is not copied onto it
        // by this class.
        glyph = new GlyphDrawable(getContext().getString(resId));
        // Converts sp to pixels by the scaled density: 20sp at a scaled density of 2 gives a text
        // size of 40px.
        glyph.setSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, iconSize, getResources().getDisplayMetrics()));
        setImageDrawable(glyph);
    }

    public void setIconSize(float sp) {
        iconSize = sp;
        if (glyph != null) {
            glyph.setSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, iconSize, getResources().getDisplayMetrics()));
            // ImageView ignores setImageDrawable with the drawable it already holds, so clearing
            // it first makes it read the new intrinsic size and lay out again.
            setImageDrawable(null);
            setImageDrawable(glyph);
        }
    }

    /**
     * Drawable that draws its text in the icon typeface, centred in its bounds; inner class, so it
     * reaches the view's context.
     */
    private class GlyphDrawable extends Drawable {
        final String text;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Rect bounds = new Rect();

        GlyphDrawable(String text) {
            this.text = text;
            paint.setTypeface(getIconTypeface(getContext()));
            paint.setColor(0xFF6C6C6C);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        void setSize(float px) {
            paint.setTextSize(px);
            // Measures the glyph's ink bounds relative to the baseline; draw uses them to centre
            // it vertically.
            paint.getTextBounds(text, 0, text.length(), bounds);
        }

        @Override
        public int getIntrinsicWidth() {
            // The intrinsic size is a square of the text size rounded up, e.g. 40.0px gives 40×40,
            // whatever the glyph's real width.
            return (int) Math.ceil(paint.getTextSize());
        }

        @Override
        public int getIntrinsicHeight() {
            return (int) Math.ceil(paint.getTextSize());
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            // The x is the centre because the paint is CENTER-aligned. The baseline is moved so
            // the ink centre lands on the bounds centre: ink from -40 to 0 has centre -20, so in
            // bounds centred at 30 the baseline goes to 50.
            canvas.drawText(text, b.exactCenterX(), b.exactCenterY() - bounds.exactCenterY(), paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            // Reports TRANSLUCENT because the glyph only covers part of its bounds.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
