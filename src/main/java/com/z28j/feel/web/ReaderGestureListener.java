/*
 * Turns gestures on a RefreshWebView into reader actions. Double taps fling by a fixed amount,
 * flings are amplified in smooth mode, long presses are forwarded, and touch-downs may notify a
 * flag change. A double tap turns long press off until the next onShowPress turns it back on.
 * AppSettings is read again at each event, so setting changes apply without rebuilding the
 * listener.
 */
package com.z28j.feel.web;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.app.setting.AppSettings;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.LogUtil;

public class ReaderGestureListener extends GestureDetector.SimpleOnGestureListener {
    private static final String TAG = "c";

    private static final int SWIPE_THRESHOLD = DensityUtils.dpToPx(42f);
    private RefreshWebView listener;
    private int downX = -1;
    private int downY = -1;
    private long lastDoubleTapTime = 0;

    private boolean longPressEnabled = true;

    // 浏览器fling参数
    private int leftEdge = 0;
    private int rightEdge = 0;
    private int flingThreshold = DensityUtils.dpToPx(100);
    /**
     * Starts at 16666 and is converted from dp in the constructor; a negative result falls back to
     * 50000.
     */
    private int velocityScale = 16666;

    public ReaderGestureListener(RefreshWebView web) {
        listener = web;
        velocityScale = DensityUtils.dpToPx(velocityScale);
        if (velocityScale < 0) {
            velocityScale = 50000;
        }
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        longPressEnabled = false;
        if (AppSettings.isDoubleTabScroll()) {
            // Allows at most one fling every 500 ms, because one double tap delivers several
            // onDoubleTapEvent calls.
            if (System.currentTimeMillis() - lastDoubleTapTime > 500) {
                listener.flingWebView(0, DensityUtils.dpToPx(1500));
                lastDoubleTapTime = System.currentTimeMillis();
            }
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        downX = (int) e.getX();
        downY = (int) e.getY();
        if (AppSettings.getFullScreenModeIndex() == 0) {
            listener.notifyFlagChanged(true);
        }
        return super.onDown(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The edges are computed on the first fling: 30 dp, and the view width minus that.
        if (leftEdge <= 0) {
            leftEdge = DensityUtils.dpToPx(30f);
        }
        if (rightEdge <= 0) {
            rightEdge = listener.getWidth() - leftEdge;
        }
        if (AppSettings.getFullScreenModeIndex() == 1) {
            if (velocityY < -flingThreshold) {

            } else if (velocityY > flingThreshold) {
            }
        }
        if (AppSettings.isSmoothMode()) {
            // The factor grows with speed. Example: velocityY -3000 with velocityScale 50000 gives
            // 1.06 and a fling of 3180; the sign is flipped before flingWebView.
            float xsX = 1 + Math.abs(velocityX) / velocityScale;
            float xsY = 1 + Math.abs(velocityY) / velocityScale;

            LogUtil.logInfo("WebFling", "xsX[%f] xsY[%f]", xsX, xsY);
            // velocity 初速度
            listener.flingWebView(-(int) (xsX * velocityX), -(int) (xsY * velocityY));
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (longPressEnabled) {
            listener.handleLongPress(e);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public void onShowPress(MotionEvent e) {
        longPressEnabled = true;
    }
}
