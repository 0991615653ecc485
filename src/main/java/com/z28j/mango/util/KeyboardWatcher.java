/*
 * Detects the soft keyboard by watching the visible window height of the activity's content view
 * on every global layout pass. When the height changes, it compares it with the root view height,
 * stores the result in a static flag and dispatches EVENT_KEYBOARD_HIDE_SHOW with that boolean on
 * EventBus. The flag is static, so every attached watcher writes to the same value.
 */
package com.z28j.mango.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.pelmebex.event.EventBus;

/**
 * keyboard监听
 */
public class KeyboardWatcher {
    private static final String TAG = "n";

    private View contentView;
    private int previousHeight;
    private static boolean keyboardShown;

    private KeyboardWatcher(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // The layout must already be set, because the first child of android.R.id.content is used.
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                                                        @Override
                                                                        public void onGlobalLayout() {
                                                                            KeyboardWatcher.this.checkKeyboardHeight();
                                                                        }
                                                                    }
        );
    }

    private void checkKeyboardHeight() {
        int usableHeightNow = getUsableHeight();
        // previousHeight starts at 0, so the first layout pass always logs and dispatches an
        // event.
        if (usableHeightNow != previousHeight) {
            LogUtil.logInfo(TAG, "usableHeightNow:" + usableHeightNow + "  usableHeightPrevious:" + previousHeight);
            // 软键盘和 home 键高度
            int rootViewHeight = contentView.getRootView().getHeight();
            int heightDifference = rootViewHeight - usableHeightNow;

            // The keyboard counts as shown when more than a quarter of the root height is hidden.
            // For example, with a 2000 px root and 1200 px visible, the difference is 800, which
            // is more than 500, so it is shown; with 1900 px visible the difference is 100, so it
            // is hidden.
            if (heightDifference > rootViewHeight / 4) {
                // 键盘显示
                keyboardShown = true;
            } else {
                // 键盘隐藏
                keyboardShown = false;
            }

            // 记录当前可用高度
            previousHeight = usableHeightNow;

            LogUtil.logInfo(TAG, "isKeyBoardShow " + keyboardShown);

            EventBus.getInstance().dispatchEvent("EVENT_KEYBOARD_HIDE_SHOW", keyboardShown);
        }
    }

    public static void attach(Activity activity) {
        KeyboardWatcher keyboardWatcher = new KeyboardWatcher(activity);
    }

    public static boolean isKeyboardShown() {
        return keyboardShown;
    }

    private int getUsableHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }
}
