/*
 * Plays a synthetic tap or short horizontal swipe at fixed coordinates through
 * Instrumentation.sendPointerSync. It is a Runnable because sendPointerSync waits for the app to
 * go idle and must not be called on the main thread. The constructor's coordinates and mode are
 * fixed, and run picks the gesture.
 */
package com.z28j.helper;

import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

public class TouchSimulator implements Runnable {
    private boolean swipeMode;
    private int posX;
    private int posY;

    public TouchSimulator(int x, int y, boolean shouldSwipe) {
        posX = x;
        posY = y;
        swipeMode = shouldSwipe;
    }

    private void performTap() {
        Instrumentation inst = new Instrumentation();
        // DOWN and UP are sent back to back with the current uptime and no delay between them,
        // which reads as a tap.
        inst.sendPointerSync(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, posX, posY, 0));
        inst.sendPointerSync(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, posX, posY, 0));
    }

    private void performSwipe(int x, int y) {
        Instrumentation inst = new Instrumentation();
        try {
            long downTime = SystemClock.uptimeMillis();
            long eventTime = SystemClock.uptimeMillis();
            // All three events share the same downTime and eventTime, read once. The gesture goes
            // DOWN at (x,y), MOVE to (x+5,y+1) and UP at (x+10,y+1), with pressure 1.0 and size
            // 0.2. Example: a start of (100,200) ends at (110,201).
            MotionEvent event = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, 1.0f, 0.2f, 0,
                    1.0f, 1.0f, 0, 0);
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            MotionEvent event2 = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE, x + 5, y + 1, 1.0f,
                    0.2f, 0, 1.0f, 1.0f, 0, 0);
            event2.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            MotionEvent event3 = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, x + 10, y + 1, 1.0f,
                    0.2f, 0, 1.0f, 1.0f, 0, 0);
            event3.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            inst.sendPointerSync(event);
            inst.sendPointerSync(event2);
            try {
                // Holds the pointer for 650 ms after the move before lifting. An interrupt only
                // skips the rest of the wait.
                Thread.sleep(650);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            inst.sendPointerSync(event3);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        if (swipeMode) {
            performSwipe(posX, posY);
        } else {
            performTap();
        }
    }
}
