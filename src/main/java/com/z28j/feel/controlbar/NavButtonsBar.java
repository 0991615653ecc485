/*
 * Shows three buttons and a progress bar, and passes each tap to a NavButtonsListener when one is
 * set. Button tint follows the theme, and setTmpHidden hides the bar and later restores its
 * earlier visibility.
 */
package com.z28j.feel.controlbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.garralia.feel.R;
import com.z28j.mango.util.ColorUtils;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.view.iconfont.IconFontTextView;

public class NavButtonsBar extends LinearLayout {
    private IconFontTextView firstButton;
    private ImageView middleButton;
    private IconFontTextView lastButton;

    private NavButtonsListener listener;
    private ProgressBar progressBar;

    public NavButtonsBar(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ak, this, true);
        firstButton = (IconFontTextView) findViewById(R.id.f9);
        middleButton = (ImageView) findViewById(R.id.f8);
        lastButton = (IconFontTextView) findViewById(R.id.f_);
        progressBar = (ProgressBar) findViewById(R.id.fb);

        // Starts tinted with the theme's secondary color; setTintColor can change it later.
        setTintColor(ThemeManager.getColors().secondaryColor);

        firstButton.setOnClickListener(buttonClickListener);
        middleButton.setOnClickListener(buttonClickListener);
        lastButton.setOnClickListener(buttonClickListener);
    }

    public void setListener(NavButtonsListener listener) {
        this.listener = listener;
    }

    /**
     * Buttons are matched by view id; any other id does nothing.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.f9:
                    if (listener != null) {
                        listener.onFirstButtonClick();
                    }
                    break;
                case R.id.f8:
                    if (listener != null) {
                        listener.onMiddleButtonClick();
                    }
                    break;
                case R.id.f_:
                    if (listener != null) {
                        listener.onLastButtonClick();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Values of 100 or more reset the bar to 0; e.g. 40 shows 40, and 100 shows 0. Values below
     * 100, negative ones included, are passed through unchanged.
     */
    public void setProgress(int progress) {
        int value = (progress >= 100) ? 0 : progress;
        progressBar.setProgress(value);
    }

    /**
     * In night mode the given color is ignored and the theme's current color is used. Otherwise, a
     * color that ColorUtils judges light is replaced with the theme divider color before all three
     * buttons are tinted.
     */
    public void setTintColor(int color) {
        if (ThemeManager.isNightMode()) {
            firstButton.setColorFilter(ThemeManager.getColors().currentColor);
            middleButton.setColorFilter(ThemeManager.getColors().currentColor);
            lastButton.setColorFilter(ThemeManager.getColors().currentColor);
            return;
        }

        if (ColorUtils.isLightColor(color)) {
            color = ThemeManager.getColors().dividerColor;
        }

        firstButton.setColorFilter(color);
        middleButton.setColorFilter(color);
        lastButton.setColorFilter(color);
    }

    /**
     * Same temporary-hide pair as in ControlBar. Visibility is saved only when going from shown to
     * hidden and restored only on the reverse change, so repeated calls with the same value do
     * nothing.
     */
    private boolean tmpHidden = false;
    private int savedVisibility = View.VISIBLE;

    public void setTmpHidden(boolean wantHidden) {
        if (wantHidden && !tmpHidden) {
            savedVisibility = getVisibility();
            setVisibility(View.GONE);
        } else if (!wantHidden && tmpHidden) {
            setVisibility(savedVisibility);
        }

        tmpHidden = wantHidden;
    }

    public interface NavButtonsListener {
        void onFirstButtonClick();

        void onMiddleButtonClick();

        void onLastButtonClick();
    }
}
