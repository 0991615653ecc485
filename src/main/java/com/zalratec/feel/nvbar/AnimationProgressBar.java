/*
 * Shows a progress bar on a 0 to 200 scale that animates forward to each higher target, jumps
 * straight back to a lower one, and hides itself when empty or full. setAnimationProgress doubles
 * its input and bumps a sequence counter on every change. Each animation keeps the sequence number
 * it started with and cancels itself once the counter moves on, so only the newest animation calls
 * setProgress. The setProgress override decides visibility.
 */
package com.zalratec.feel.nvbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.widget.ProgressBar;

import com.z28j.mango.util.LogUtil;
import com.z28j.mango.util.ViewUtils;

public class AnimationProgressBar extends ProgressBar {

    private static final String TAG= "AnimationProgressBar";

    /**
     * Incremented on every target change; a running animation compares its captured value with
     * this to tell whether it is still current.
     */
    private long animationSequence = 0;

    /**
     * Last requested progress on the doubled scale; a repeat of the same value returns early
     * without touching the bar.
     */
    public int targetProgress = 0;

    public AnimationProgressBar(Context context) {
        super(context);
        init(context);
    }

    public AnimationProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AnimationProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setMax(200);
    }

    public void setAnimationProgress(int progressCount) {
        LogUtil.logInfo(TAG, "setAnimationProgress " + progressCount);
        // the bar's max is 200, so the incoming value is doubled
        int progress = progressCount * 2;
        if (progress == targetProgress) {
            return;
        }
        else if (progress < targetProgress) {
            // A lower target is set at once, and bumping the sequence makes any forward animation
            // still running cancel on its next update.
            targetProgress = progress;
            ++animationSequence;
            setProgress(targetProgress);
        }
        else if (progress > targetProgress) {
            targetProgress = progress;
            startAnimation(++animationSequence);
        }
    }

    private void startAnimation(final long sequence) {
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(getProgress(), targetProgress);
        valueAnimator.setTarget(AnimationProgressBar.this);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // a newer animation has started; stop this one
                if (sequence == animationSequence) {
                    int value = (Integer) animation.getAnimatedValue();
                    if (value >= 0 && value <= 200) {
                        setProgress(value);
                        return;
                    }
                } else {
                    valueAnimator.cancel();
                }
            }
        });
        // Duration is 2 ms per unit, or 1 ms when heading to full; for example, 40 to 120 is 80
        // units and takes 160 ms, while 40 to 200 also takes 160 ms.
        int diff = targetProgress - getProgress();
        if (diff > 0 && diff <= 200) {
            valueAnimator.setDuration((targetProgress == 200 ? 1 : 2) * diff).start();
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Both 0 and the full 200 hide the bar with an animation, and any value in between shows
        // it.
        if (progress >= 200 || progress == 0) {
            ViewUtils.setGoneAnimated(this, true);
        }
        else{
            ViewUtils.setShownAnimated(this, true);
        }
    }
}
