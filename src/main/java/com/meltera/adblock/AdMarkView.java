/*
 * Frame that overlays one highlight view, placed by bounds given as fractions of this frame's
 * width. setMarkBounds stores the fractions and applies them at once, and onLayout applies them
 * again so the highlight follows the current width. The highlight starts hidden and at zero size
 * until setMarkViewVisibility shows it.
 */
package com.meltera.adblock;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.garralia.feel.R;

public class AdMarkView extends FrameLayout {

    private AdMarkViewListener listener;

    private View markView;

    private float density = 1;

    private float markLeft, markTop, markRight, markBottom;

    public AdMarkView(Context context) {
        super(context);
        init(context);
    }

    // 按视图宽度换算为像素
    private int scaleToPixels(float value) {
        // All four edges, the vertical ones too, scale by width: at width 1000, bounds 0.1, 0.2,
        // 0.5, 0.6 give 100, 200, 500, 600 px. Before the first layout the width is 0, so every
        // edge becomes 0.
        return (int) ((float) this.getWidth() * value);
    }

    private void init(Context context) {

        density = getResources().getDisplayMetrics().density;

        markView = new View(context);
        markView.setBackgroundResource(R.drawable.c);
        addView(markView);

        setMarkBounds(0, 0, 0, 0);
        markView.setVisibility(INVISIBLE);
    }

    public void setMarkBounds(float left, float top, float right, float bottom) {

        markLeft = left;
        markTop = top;
        markRight = right;
        markBottom = bottom;

        markView.setLeft(scaleToPixels(left));
        markView.setTop(scaleToPixels(top));
        markView.setRight(scaleToPixels(right));
        markView.setBottom(scaleToPixels(bottom));

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        markView.layout(scaleToPixels(markLeft), scaleToPixels(markTop),
                scaleToPixels(markRight), scaleToPixels(markBottom));
    }

    public void setAdMarkViewListener(AdMarkViewListener listener) {
        this.listener = listener;
    }

    public void setMarkViewVisibility(int visibility) {
        markView.setVisibility(visibility);
    }

    public interface AdMarkViewListener {
    }
}
