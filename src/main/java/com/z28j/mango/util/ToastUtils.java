/*
 * Shows short or long toasts, string-resource toasts, activity-hosted IO toasts and debug toasts.
 * Each public entry point defers its work through TaskRunner.post with a TaskCallback whose
 * onResult does the showing, and reads the context, application or activity from AppState at that
 * moment. Plain toasts end in makeToast, which restyles the system Toast view with the app
 * background, theme color and white text, and falls back to an unstyled toast if that fails.
 */
package com.z28j.mango.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.app.mango.Resources2;
import com.pelmebex.frame.FrameActivity;
import com.pelmebex.lifecycle.TaskCallback;
import com.pelmebex.lifecycle.TaskRunner;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.view.IOToast.ToastMessage;

/**
 * Toast 工具类
 */
public class ToastUtils {

    /**
     * Show toast
     */
    public static void showToastRes(final int stringRes) {
        TaskRunner.post(null, new TaskCallback(null) {
            @Override
            public void onResult(Object result) {
                try {
                    final Context appContext = AppState.getContext();
                    if (appContext == null) {
                        return;
                    }
                    // The resource is resolved inside the callback and a missing one is swallowed;
                    // showToast then posts once more before the toast appears.
                    showToast(appContext.getString(stringRes));
                } catch (Throwable t) {
                    // 也有可能找不到资源
                }
            }
        });
    }

    /**
     * The top view keeps its background, here bg_toast, while every descendant at any depth is
     * made transparent so the tinted background shows through.
     */
    private static void clearBackground(View view, boolean top) {
        if (!top) {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                clearBackground(child, false);
            }
        }
    }

    /**
     * Show io toast
     *
     * @param message the io toast message
     */
    public static void showIOToast(final ToastMessage message) {
        TaskRunner.post(null, new TaskCallback(null) {
            @Override
            public void onResult(Object result) {
                Activity currentActivity = AppState.getActivity();
                // Only a FrameActivity can host the message; with any other activity, or none, it
                // is dropped.
                if (currentActivity != null &&
                        currentActivity instanceof FrameActivity) {
                    ((FrameActivity) currentActivity).showToast(message);
                }
            }
        });
    }

    /**
     * Show toast
     *
     * @param message message
     */
    public static void showToast(final String message) {
        showToastWithDuration(message, false);
    }

    /**
     * showToast with duration
     *
     * @param longDuration true for long duration; or short duration
     */
    public static void showToastWithDuration(final String message, final boolean longDuration) {
        TaskRunner.post(null, new TaskCallback(null) {
            @Override
            public void onResult(Object result) {
                final Application app = AppState.getApplication();
                if (app == null) {
                    return;
                }
                // Uses the Application from AppState; without one the toast is dropped.
                makeToast(app, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Create and show a toast. And the view itself will be themed.
     */
    private static void makeToast(Context context, String text, int duration) {
        if (text == null) {
            return;
        }
        try {
            Toast newToast = Toast.makeText(context, text, duration);
            // The cast expects the default toast view to be a LinearLayout; a null view or another
            // type throws and falls to the plain toast in the outer catch.
            LinearLayout layout = (LinearLayout) newToast.getView();
            layout.setBackgroundResource(Resources2.Drawable2.bg_toast);
            // Padding of 10dp horizontally and 6dp vertically is skipped on Flyme.
            if (!FlymeUtil.isFlyme()) {
                layout.setPadding(DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(6.0F),
                        DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(6.0F));
            }
            ViewUtils.setElevationCompat(layout, DensityUtils.dpToPx(1.0F));
            // The tint comes from the theme's secondaryColor.
            int primaryColor = ThemeManager.getColors().secondaryColor;
            try {
                layout.getBackground().setColorFilter(primaryColor,
                        PorterDuff.Mode.SRC_ATOP);
                // 204 of 255 leaves the background about 80% opaque; a failure in this block only
                // skips the tint, alpha and child clearing.
                layout.getBackground().setAlpha(204);
                clearBackground(layout, true);
            } catch (Throwable e) {
                // 无所谓
            }
            ViewTreeUtils.setTextColorRecursive(layout, Color.WHITE);
            newToast.show();
        } catch (Throwable ignored) {
            // Any failure in the styled path falls back to a plain toast with the same text and
            // duration; a failure there is ignored.
            try {
                Toast.makeText(context, text, duration).show();
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * Show long toast
     *
     * @param message the toast content
     */
    public static void showLongToast(final String message) {
        showToastWithDuration(message, true);
    }

    /**
     * Log debug
     *
     * @param format format
     * @param args   args
     */
    public static void logDebug(String format, Object... args) {
        // Nothing is shown outside debug mode; formatting runs in the caller before posting, e.g.
        // logDebug("n=%d", 3) shows [DEBUG]n=3.
        if (AppState.isDebugMode()) {
            ToastUtils.showToast("[DEBUG]" + String.format(format, args));
        }
    }
}
