/*
 * Sets view ids, visibility with optional fade animations and color filters on hardware layers,
 * with version checks for older platforms. Each visibility helper ends in setVisibilityIfChanged,
 * which writes only when the value differs; the animated ones go through setVisibilityAnimated
 * first. Color-filter helpers build a ColorMatrix, run it through applyDim, which adds an alpha
 * dim in night mode as reported by ThemeManager, and install it with setLayerColorFilter.
 * clearGrayscaleFilter removes these filters, but in night mode it keeps the dim.
 */
package com.z28j.mango.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EdgeEffect;

import com.app.mango.Resources2;
import com.pelmebex.theme.ThemeManager;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This utility class is for view.
 */
public class ViewUtils {

    // Current value for a view id to use when generateViewId() is called.
    private static final AtomicInteger viewIdCounter = new AtomicInteger(1);

    /**
     * On API 17 and up the platform generator is used. Otherwise a compare-and-set loop hands out
     * ids from the shared counter and retries when another thread changed it between the read and
     * the write.
     */
    public static int generateViewId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        }

        while (true) {
            final int result = viewIdCounter.get();
            int newValue = result + 1;
            // Ids stay in 1..0x00FFFFFF. When the counter is at 0x00FFFFFF, that value is returned
            // and the counter wraps to 1, so 0 is never handed out.
            if (newValue > 0x00FFFFFF) {
                newValue = 1; // Roll over to 1, not 0.
            }
            if (viewIdCounter.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    public static void setDrawableTint(Drawable d, int color) {
        try {
            // SRC_ATOP tints only where the drawable already has pixels, which keeps its shape.
            // Errors, including a null drawable, are ignored.
            d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        } catch (Throwable e) {
            // ignored
        }
    }

    public static void setVisibilityIfChanged(View v, int visibility) {
        if (v == null) {
            return;
        }
        if (visibility == v.getVisibility()) {
            return;
        }
        v.setVisibility(visibility);
    }

    public static void setVisibilityAnimated(View v, int visibility, boolean animate) {
        // Showing uses the fade-in animation by default, and any other visibility uses fade-out.
        setVisibilityAnimated(v, visibility, animate, visibility == View.VISIBLE
                ? com.app.mango.R.anim.fade_in
                : com.app.mango.R.anim.fade_out);
    }

    public static void setVisibilityAnimated(View v, int visibility, boolean animate,
                                             int transition) {
        setVisibilityAnimated(v, visibility, animate, transition, null);
    }

    public static void setVisibilityAnimated(View v, int visibility, boolean animate,
                                             int transition, Animation.AnimationListener listener) {
        // The animation runs only when a view actually changes between shown and hidden. Hiding an
        // already hidden view or showing a visible one skips it, and going from INVISIBLE to GONE
        // never animates. The visibility is still set afterwards in every case.
        if (animate && (
                (visibility == View.VISIBLE && !isVisible(v)) ||
                        ((visibility == View.GONE || visibility == View.INVISIBLE) && isVisible(v)))) {
            AnimationUtil.startAnimation(v, transition, listener);
        }
        setVisibilityIfChanged(v, visibility);
    }

    public static void setLayerColorFilter(View v, ColorMatrixColorFilter cmcf) {
        Paint paint = new Paint();
        paint.setColorFilter(cmcf);
        // The paint's color filter is applied when the hardware layer is composited, so it affects
        // the whole view and its children.
        v.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    public static void setShownAnimated(View v, boolean animate) {
        setVisibilityAnimated(v, View.VISIBLE, animate);
    }

    public static boolean isVisible(View v) {
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    public static boolean setElevationCompat(View view, float elevation) {
        if (view == null) {
            return false;
        }
        // Elevation exists only from API 21. A false result tells the caller nothing was set,
        // which is also what a null view gives.
        if (Build.VERSION.SDK_INT >= 21) {
            view.setElevation(elevation);
            return true;
        }
        return false;
    }

    public static void hideSoftKeyboard() {
        Activity a = AppState.getActivity();
        if (a == null) {
            return;
        }
        InputMethodManager imm =
                (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing happens unless the input method is active and the activity has a focused view,
        // whose window token is passed to hideSoftInputFromWindow.
        if (imm.isActive()) {
            View v = a.getCurrentFocus();
            if (v != null) {
                imm.hideSoftInputFromWindow(
                        v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    public static void setEdgeGlowColor(View listView, int color) {
        if (listView == null) {
            return;
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Each name is looked up on its own, so a class that declares only some of these
            // fields still gets those colored while the other lookups fail silently.
            String[] fieldNames = new String[]{
                    "mEdgeGlowTop",
                    "mEdgeGlowBottom",
                    "mEdgeGlowLeft",
                    "mEdgeGlowRight"
            };

            for (String fieldName : fieldNames) {
                // Walk up the class hierarchy until the field is found and colored.
                for (Class<?> classRef = listView.getClass(); classRef != null; classRef = classRef.getSuperclass()) {
                    try {
                        Field field = classRef.getDeclaredField(fieldName);
                        field.setAccessible(true);
                        EdgeEffect edgeEffect = (EdgeEffect) field.get(listView);
                        edgeEffect.setColor(color);
                        // The walk stops at the first class whose field yields an EdgeEffect. If
                        // the field is missing, null or of another type, the exception is
                        // swallowed and the walk moves on to the superclass.
                        break;
                    } catch (Throwable ignored) {
                        // ignored
                    }
                }
            }
        }
    }


    public static void setGoneAnimated(final View v, boolean animate) {
        setVisibilityAnimated(v, View.GONE, animate);
    }

    public static boolean isNotVisible(View v) {
        // A null view is neither visible nor not visible here, because both checks return false
        // for it.
        return v != null && v.getVisibility() != View.VISIBLE;
    }

    public static void showAnimated(View v, int animation) {
        setVisibilityAnimated(v, View.VISIBLE, true, animation);
    }

    public static void setInvisibleAnimated(View v, boolean animate) {
        setVisibilityAnimated(v, View.INVISIBLE, animate);
    }

    public static boolean isInvisible(View v) {
        return v != null && v.getVisibility() == View.INVISIBLE;
    }

    public static void hideAnimated(View v, int transition) {
        setVisibilityAnimated(v, View.GONE, true, transition);
    }

    public static boolean isGone(View v) {
        return v != null && v.getVisibility() == View.GONE;
    }

    public static void show(View v) {
        setVisibilityIfChanged(v, View.VISIBLE);
    }

    public static void hide(View v) {
        setVisibilityIfChanged(v, View.GONE);
    }

    public static void setInvisible(View v) {
        setVisibilityIfChanged(v, View.INVISIBLE);
    }

    public static void clearGrayscaleFilter(View view) {
        if (ThemeManager.isNightMode()) {
            // In night mode, clearing leaves the dim filter in place instead of removing the
            // layer, so the view keeps its reduced alpha.
            setLayerColorFilter(view, new ColorMatrixColorFilter(dimMatrix));
        } else {
            Paint paint = new Paint();
            paint.setColorFilter(null);
            // Setting the layer type back to none drops the hardware layer and the filter with it.
            view.setLayerType(View.LAYER_TYPE_NONE, paint);
        }
    }


    public static void invertColors(View view) {
        setLayerColorFilter(view, new ColorMatrixColorFilter(
                applyDim(new ColorMatrix(invertMatrix))));
    }

    public static void applyGrayscale(View view) {
        ColorMatrix grayscaleMatrix = new ColorMatrix();
        // Saturation 0 maps each pixel to a weighted gray and leaves alpha unchanged.
        grayscaleMatrix.setSaturation(0);
        setLayerColorFilter(view,
                new ColorMatrixColorFilter(applyDim(grayscaleMatrix)));
    }

    public static void applyInvertedGrayscale(View view) {
        ColorMatrix inverted = new ColorMatrix();
        inverted.set(invertMatrix);

        ColorMatrix grayscale = new ColorMatrix();
        grayscale.setSaturation(0);

        ColorMatrix colorMatrix = new ColorMatrix();
        // setConcat(a, b) applies b first, so pixels are grayed and then inverted. White stays 255
        // after graying and then inverts to 0.
        colorMatrix.setConcat(inverted, grayscale);
        setLayerColorFilter(view,
                new ColorMatrixColorFilter(applyDim(colorMatrix)));
    }

    public static void applySepia(View view) {
        // The rows of grayscaleMatrix weight red highest and blue lowest. White maps to roughly
        // 293, 261 and 203, with red and green clamped to 255, which gives a warm tone.
        setLayerColorFilter(view, new ColorMatrixColorFilter(
                applyDim(new ColorMatrix(grayscaleMatrix))));
    }

    /**
     * Each color channel becomes 255 minus itself and alpha is kept, so red 200 becomes 55.
     */
    private static final float[] invertMatrix = new float[]{
            -1, 0, 0, 0, 255,
            0, -1, 0, 0, 255,
            0, 0, -1, 0, 255,
            0, 0, 0, 1, 0,
    };

    private static final float[] grayscaleMatrix = new float[]{
            0.33405003f, 0.65365f, 0.16065f, 0, 0,
            0.29665002f, 0.58310f, 0.14280f, 0, 0,
            0.23120002f, 0.45390f, 0.11135f, 0, 0,
            0, 0, 0, 1, 0,
    };

    /**
     * Colors pass through unchanged and alpha is scaled to 70%, so an opaque 255 becomes about
     * 178.
     */
    private static final float[] dimMatrix = new float[]{
            1, 0, 0, 0, 0,
            0, 1, 0, 0, 0,
            0, 0, 1, 0, 0,
            0, 0, 0, 0.7f, 0,
    };

    private static ColorMatrix applyDim(ColorMatrix colorMatrix) {
        if (ThemeManager.isNightMode()) {
            ColorMatrix result = new ColorMatrix();
            // The dim is the second operand, so it is applied before colorMatrix. The matrices
            // passed in here leave alpha untouched, so the order does not change the result.
            result.setConcat(colorMatrix, new ColorMatrix(dimMatrix));
            return result;
        } else {
            return colorMatrix;
        }
    }


    public static boolean isAnimating(View view) {
        if (view == null) {
            return false;
        }

        Animation animation = view.getAnimation();
        if (animation == null) {
            return false;
        }
        // A view counts as animating only while it has an attached animation that has not ended.
        return !animation.hasEnded();
    }
}
