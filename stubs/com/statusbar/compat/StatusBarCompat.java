// Stand-in for the status bar compat helper FrameActivity calls (no served package has it): light or dark status bar icons.
package com.statusbar.compat;

import android.view.View;
import android.view.Window;

public class StatusBarCompat {
    /**
     * darkIcons true asks for dark icons, for a light status bar colour. The window's content is
     * laid out under the status bar, so the root view's colour shows through a transparent bar.
     */
    public static void setDarkMode(Window window, boolean darkIcons) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (darkIcons) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
