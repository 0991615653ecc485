/*
 * Loads a view animation from a resource id and starts it on a view, with an optional listener;
 * the two-argument overload passes a null listener.
 */
package com.z28j.mango.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimationUtil {

    public static void startAnimation(View view, int animResId) {
        startAnimation(view, animResId, null);
    }

    public static void startAnimation(View view, int animResId, Animation.AnimationListener animationListener) {
        // A null view is ignored before its context is needed to load the resource.
        if (view == null) {
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(view.getContext(), animResId);
        if (animationListener != null) {
            animation.setAnimationListener(animationListener);
        }

        view.startAnimation(animation);
    }

}
