/*
 * Sets animation durations, replacing a zero or negative duration with 300 ms. If the setter
 * throws, it retries with 300; a second failure is swallowed and the duration is not set. The
 * Animator form returns its argument for chaining.
 */
package com.z28j.mango.util;

import android.animation.Animator;
import android.view.animation.Animation;

public class AnimUtils {

    public static Animator setDurationSafely(Animator animator, long duration) {
        try {
            animator.setDuration(duration > 0 ? duration : 300);
            return animator;
        } catch (Throwable e1) {
            try {
                animator.setDuration(300);
            } catch (Throwable e2) {
            }
        }
        return animator;
    }

    public static void setDurationSafely(Animation animation, long duration) {
        try {
            animation.setDuration(duration > 0 ? duration : 300);
        } catch (Throwable e1) {
            try {
                animation.setDuration(300);
            } catch (Throwable e2) {
            }
        }
    }

}
