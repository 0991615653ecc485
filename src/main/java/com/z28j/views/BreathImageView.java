/*
 * Icon-font view with one on/off pulse. Turning it on starts a repeating alpha animation; turning
 * it off clears it.
 */
package com.z28j.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.z28j.mango.view.iconfont.IconFontTextView;

/**
 * Icon that pulses (fades out and in again, over and over) while breathing is on.
 */
public class BreathImageView extends IconFontTextView {
    private boolean breath = false;

    public BreathImageView(Context context) {
        super(context);
    }

    public BreathImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBreath(boolean breath) {
        // Repeating the current state does nothing, so a second setBreath(true) does not restart
        // the pulse.
        if (this.breath == breath) {
            return;
        }
        this.breath = breath;
        if (breath) {
            // Fades from full opacity to 0.3 over 1000 ms. REVERSE then fades back, so one full
            // breath lasts 2 s and it repeats with no end.
            AlphaAnimation animation = new AlphaAnimation(1f, 0.3f);
            animation.setDuration(1000);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);
            startAnimation(animation);
        } else {
            // Clearing the animation drops its alpha, so the icon is drawn fully opaque again.
            clearAnimation();
        }
    }
}
