/*
 * Icon view that tints its content with one colour while not pressed and another while pressed.
 * Until setColors is called, no tint is applied by this class. The colour is applied again
 * whenever the content changes (setImageResource) or the view's drawable state changes. It accepts
 * either a glyph string resource or an ordinary drawable resource.
 */
package com.z28j.mango.view.vividview;

import android.content.Context;
import android.util.AttributeSet;

import com.z28j.mango.view.iconfont.IconFontTextView;

/**
 * Icon (a glyph of the icon font, or an image) tinted with one colour, and another while pressed.
 */
public class VividImageView extends IconFontTextView {
    private int normalColor;
    private int pressedColor;
    /**
     * Set only by setColors; while false, refreshColor leaves any existing filter alone.
     */
    private boolean colored = false;

    public VividImageView(Context context) {
        super(context);
    }

    public VividImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int normal, int pressed) {
        normalColor = normal;
        pressedColor = pressed;
        colored = true;
        refreshColor();
    }

    /**
     * A string resource is a glyph; any other resource is an image.
     */
    @Override
    public void setImageResource(int resId) {
        // The resource type name decides the path. A string resource goes to the glyph drawable;
        // any other kind is loaded as a drawable.
        if ("string".equals(getResources().getResourceTypeName(resId))) {
            super.setImageResource(resId);
        } else {
            // Context.getDrawable requires API level 21 or higher.
            setImageDrawable(getContext().getDrawable(resId));
        }
        // The new drawable gets the current tint. The super constructor also calls this through
        // the icon attribute, when colored is still false, so no tint is applied then.
        refreshColor();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        refreshColor();
    }

    private void refreshColor() {
        if (colored) {
            // ImageView.setColorFilter(int) applies the colour in SRC_ATOP mode, so only the
            // icon's opaque pixels take the colour.
            setColorFilter(isPressed() ? pressedColor : normalColor);
        }
    }
}
