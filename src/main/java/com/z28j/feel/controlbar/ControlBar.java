/*
 * Builds a bottom bar of back, forward, home, tab-switcher and menu buttons, and passes each tap
 * and long press to a single ControlBarListener, sending a stats event for taps. It keeps three
 * pieces of display state. A tab count is refreshed from an EventBus event and computed on a
 * background task. A red dot on the menu button is driven by the upgrade config and a saved
 * preference. Back and forward enabled states are shown as alpha. Touch dispatch lets the listener
 * swallow touches before the buttons see them, and setHidePercent and setTmpHidden move or hide
 * the whole bar.
 */
package com.z28j.feel.controlbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.z28j.db.dao.webtab.WebTab;
import com.garralia.feel.R;
import com.pelmebex.event.EventBus;
import com.pelmebex.event.EventListener;
import com.pelmebex.lifecycle.Task;
import com.pelmebex.lifecycle.TaskRunner;
import com.z28j.mango.model.UpdateConfig;
import com.z28j.mango.upgrade.UpgradeManager;
import com.pelmebex.theme.ThemeColors;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.AnimationUtil;
import com.z28j.mango.util.ColorUtils;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.KeyboardWatcher;
import com.z28j.mango.util.Prefs;
import com.z28j.mango.util.StatsUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.iconfont.IconFontTextView;
import com.app.setting.AppSettings;
import com.z28j.feel.webtab.WebTabManager;

import java.util.List;

public class ControlBar extends LinearLayout {
    private IconFontTextView backButton;
    private IconFontTextView forwardButton;
    private IconFontTextView multiButton;
    private IconFontTextView menuButton;
    private IconFontTextView homeButton;
    private TextView tabCountText;

    View backgroundView;
    View dividerView;
    private ControlBarListener listener;
    private View redDotView;
    private View animatedView;

    /**
     * Used together by setTmpHidden to restore the visibility the bar had before a temporary hide.
     */
    private boolean tmpHidden = false;
    private int savedVisibility = View.VISIBLE;

    public ControlBar(Context context) {
        super(context);
        init(context);
    }

    public ControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ControlBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.a9, this, true);
        backgroundView = (View) findViewById(R.id.di);
        backButton = (IconFontTextView) findViewById(R.id.e_);
        forwardButton = (IconFontTextView) findViewById(R.id.ea);
        // The tags hold the enabled flag as a Boolean. Both start false and are changed by
        // setGobackButtonEnable and setGoforwardButtonEnable.
        backButton.setTag(false);
        forwardButton.setTag(false);

        dividerView = findViewById(R.id.eg);
        menuButton = (IconFontTextView) findViewById(R.id.ec);
        homeButton = (IconFontTextView) findViewById(R.id.eb);
        multiButton = (IconFontTextView) findViewById(R.id.ed);
        tabCountText = (TextView) findViewById(R.id.ee);
        redDotView = (View) findViewById(R.id.ef);
        animatedView = (View) findViewById(R.id.e9);

        // The red dot is set once here, and afterwards only when updateRedDot is called.
        updateRedDot();

        // Every long-click handler returns true, so the long press is consumed and no tap follows
        // it.
        backButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onGobackLongClick();
                }
                return true;
            }
        });
        forwardButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onGoForwardLongClick();
                }
                return true;
            }
        });
        homeButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onHomeLongClick();
                }
                return true;
            }
        });
        multiButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onMultiLongClick();
                }
                return true;
            }
        });
        menuButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onMenuLongClick();
                }
                return true;
            }
        });

        backButton.setOnClickListener(clickHandler);
        forwardButton.setOnClickListener(clickHandler);
        homeButton.setOnClickListener(clickHandler);
        multiButton.setOnClickListener(clickHandler);
        menuButton.setOnClickListener(clickHandler);

        // Tab-count change events rerun updateTabCount; the count is also computed once right
        // away.
        EventBus.getInstance().register("EVENT_WEB_TAG_COUNT_CHANGED", tabCountListener);
        updateTabCount();
    }

    private OnClickListener clickHandler = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sent before the keyboard check, so it is logged even for a tap that only hides the
            // keyboard.
            StatsUtils.newEvent("active_report")
                    .put("type", "control_bar_click")
                    .send();

            // While the soft keyboard is up, a tap only hides it
            if (KeyboardWatcher.isKeyboardShown()) {
                InputMethodManager iMm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED. Either
                // way, the button's own action does not run.
                if (iMm.isActive()) {
                    iMm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return;
            }

            // Buttons are told apart by view id. Each stats event follows the listener call and is
            // sent even when no listener is set.
            switch (v.getId()) {
                case R.id.e_:
                    if (listener != null) {
                        listener.onGobackClick();
                    }
                    StatsUtils.newEvent("ControlBarClick")
                            .put("button", "onGobackClick")
                            .send();
                    break;
                case R.id.ea:
                    if (listener != null) {
                        listener.onGoForwardClick();
                    }
                    StatsUtils.newEvent("ControlBarClick")
                            .put("button", "onGoForwordClick")
                            .send();
                    break;
                case R.id.eb:
                    if (listener != null) {
                        listener.onHomeClick();
                    }
                    StatsUtils.newEvent("ControlBarClick")
                            .put("button", "onHomeClick")
                            .send();
                    break;
                case R.id.ec:
                    if (listener != null) {
                        listener.onSwitchBarClick();
                    }
                    StatsUtils.newEvent("ControlBarClick")
                            .put("button", "switchBar")
                            .send();

                    // After a menu tap, the current config's checkid is stored as seen, but only
                    // when a config exists and the dot is showing. updateRedDot then hides the dot
                    // for that checkid.
                    UpdateConfig checkModel = UpgradeManager.getAvailableConfig();
                    if (checkModel != null && ViewUtils.isVisible(redDotView)) {
                        Prefs.putBoolean("KEY_MENUBTN_REDDOT_CLICK_" + checkModel.checkid, Boolean.valueOf(true));
                        updateRedDot();
                    }
                    break;
                case R.id.ed:
                    if (listener != null) {
                        listener.onMultiClick();
                    }
                    StatsUtils.newEvent("ControlBarClick")
                            .put("button", "onMultiClick")
                            .send();
                    break;
                default:

            }
        }
    };

    public void onButtonClick(View target) {
        // no-op
    }

    private EventListener tabCountListener = new EventListener() {
        @Override
        public void onEvent(String eventID, Object data) {
            updateTabCount();
        }
    };

    private void updateTabCount() {
        // When the multi-window count setting is off, the text is hidden and no tab lookup runs.
        if (!AppSettings.showMultiWindowCount.getValue()) {
            ViewUtils.hide(tabCountText);
            return;
        } else {
            ViewUtils.show(tabCountText);
        }

        // Tabs are read on a background task and the text is set in onResult. A count appears
        // only for two or more tabs: 1 tab shows "", 3 tabs show "3".
        TaskRunner.execute(new Task() {
            @Override
            public Object doInBackground() {
                List<WebTab> tabs = WebTabManager.getInstance().getAllTabs();
                if (tabs != null && tabs.size() > 1) {
                    return String.valueOf(tabs.size());
                }
                return "";
            }

            @Override
            public void onResult(Object result) {
                super.onResult(result);
                tabCountText.setText(result.toString());
            }
        });
    }

    /**
     * Dot rules: with no config, the dot is hidden. With reddot "1", it shows until a menu tap has
     * stored the checkid preference. With reddot "n", it always shows. Any other value hides it.
     * E.g. reddot "1" with checkid 7 shows until KEY_MENUBTN_REDDOT_CLICK_7 is true.
     */
    public void updateRedDot() {
        UpdateConfig model = UpgradeManager.getAvailableConfig();
        if (model == null) {
            redDotView.setVisibility(View.GONE);
            return;
        } else if (model.reddot.equals("1")) {
            if (Prefs.getBoolean("KEY_MENUBTN_REDDOT_CLICK_" + model.checkid, false)) {
                redDotView.setVisibility(View.GONE);
                return;
            }
        } else if (!model.reddot.equals("n")) {
            redDotView.setVisibility(View.GONE);
            return;
        }

        redDotView.setVisibility(View.VISIBLE);

    }

    /**
     * The background is the theme's current color in night mode and white otherwise, both at 0.98
     * alpha. All icons and the tab count use the secondary color.
     */
    public void applyTheme(ThemeColors themeColors) {
        backgroundView.setBackgroundColor(
                ColorUtils.withAlpha(ThemeManager.isNightMode() ? themeColors.currentColor : Color.WHITE, 0.98f)
        );
        homeButton.setColorFilter(themeColors.secondaryColor);
        menuButton.setColorFilter(themeColors.secondaryColor);
        multiButton.setColorFilter(themeColors.secondaryColor);
        backButton.setColorFilter(themeColors.secondaryColor);
        forwardButton.setColorFilter(themeColors.secondaryColor);
        tabCountText.setTextColor(themeColors.secondaryColor);
    }

    /**
     * The home page URL gets one icon at size 19 with 11 dp padding; any other URL gets the other
     * icon at size 18 with 12 dp padding.
     */
    public void updateHomeIcon(String url) {
        int padding = DensityUtils.dpToPx(11.0F);
        if (url.equals("page://home")) {
            homeButton.setImageResource(R.string.l2);
            homeButton.setIconSize(19.0F);
        } else {
            homeButton.setImageResource(R.string.ka);
            homeButton.setIconSize(18.0F);
            padding = DensityUtils.dpToPx(12.0F);
        }
        homeButton.setPadding(padding, padding, padding, padding);
    }

    public void playAnimation(String type) {
        AnimationUtil.startAnimation(animatedView, R.anim.p);
    }

    public boolean isTmpHidden() {
        return tmpHidden;
    }

    /**
     * A disabled bar consumes every touch, so none reaches the buttons. Otherwise the listener
     * sees each event, told only whether it is ACTION_DOWN, and returning true swallows it before
     * the children get it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return true;
        }

        if (listener != null) {
            boolean intercept = listener.onInterceptTouch(ev.getAction() == MotionEvent.ACTION_DOWN);
            if (intercept) {
                return true;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, touches that reach the bar itself are consumed too.
        if (!isEnabled()) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * A disabled button is drawn at half alpha (0.5); the tag records the flag.
     */
    public void setGobackButtonEnable(boolean enable) {
        backButton.setAlpha(enable ? 1f : 0.5f);
        backButton.setTag(enable);
    }

    public void setGoforwardButtonEnable(boolean enable) {
        forwardButton.setAlpha(enable ? 1f : 0.5f);
        forwardButton.setTag(enable);
    }

    public interface ControlBarListener {
        void onGobackClick();

        void onGoForwardClick();

        void onHomeClick();

        void onMultiClick();

        void onSwitchBarClick();

        void onGobackLongClick();

        void onGoForwardLongClick();

        void onHomeLongClick();

        void onMultiLongClick();

        void onMenuLongClick();

        boolean onInterceptTouch(boolean actionDown);

    }

    /**
     * Clamps percent to 0..1 and sets the top position to that fraction of the bar's height. E.g.
     * height 120 and percent 0.5 gives y 60; percent 1.5 clamps to 1 and gives 120.
     */
    public void setHidePercent(float percent) {
        if (percent < 0) {
            percent = 0;
        } else if (percent > 1) {
            percent = 1f;
        }
        setY(getHeight() * percent);
    }

    public void setListener(ControlBarListener listener) {
        this.listener = listener;
    }

    /**
     * The current visibility is saved only on a change from shown to hidden, and restored only on
     * a change from hidden to shown; repeated calls with the same value do nothing. E.g.
     * INVISIBLE, then hide, then unhide returns to INVISIBLE, even if visibility was changed while
     * hidden.
     */
    public void setTmpHidden(boolean wantHidden) {
        if (wantHidden && !tmpHidden) {
            savedVisibility = getVisibility();
            setVisibility(View.GONE);
        } else if (!wantHidden && tmpHidden) {
            setVisibility(savedVisibility);
        }

        tmpHidden = wantHidden;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

}
