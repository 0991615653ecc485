/*
 * Builds a page navigation bar: it inflates its layout, wires the URL view, action button, more
 * and video buttons and the find-in-page view, and forwards their events to one NvBarListener. The
 * host drives it through page-lifecycle calls, and each of these advances the progress bar only
 * when the progress-bar setting is on or the full-screen mode index is at most 1. The action
 * button's label is the state that decides what onActionClick does, so the label updates in the
 * URL callbacks must stay in step with it. Find mode swaps the normal bar for the find view, and
 * starting or loading a new page leaves it first.
 */
package com.zalratec.feel.nvbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralia.feel.R;
import com.app.setting.AppSettings;
import com.app.feel.search.SearchEngineUtil;
import com.pelmebex.event.EventBus;
import com.pelmebex.event.EventListener;
import com.pelmebex.theme.ThemeColors;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.AnimationUtil;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.LogUtil;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.mango.util.UrlUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.iconfont.IconFontTextView;
import com.z28j.mango.view.vividview.VividImageView;
import com.z28j.views.FindInPageView;

import java.util.List;

/**
 * Navigation bar.
 * 
 */
public class NvBar extends RelativeLayout {

    /**
     * Callbacks through which the bar reports user actions and state; every call site checks for a
     * null listener first, so leaving it unset only drops events.
     */
    public interface NvBarListener {
        void onSearch(String text);

        void onSuggestions(List<?> suggestions, int theme);

        void onClose();

        void onLoadingChanged(boolean finished);

        void onReload();

        void onMenuClick(boolean longClick);

        void onReset();
        
        void onStart();
        
        void onEnd();

        void onFindClick();
        
        void onFindHidden();
        
        void onFindShown();

        void onFindText(String text);

        void onFindNext();

        void onFindPrevious();
    }

    private static final String TAG = "a";

    /**
     * Reference height in pixels for 42 dp; onLayout divides the bar height by it to scale and
     * fade the side icons.
     */
    private static final int ICON_SIZE = DensityUtils.dpToPx(42);

    private IconFontTextView leftIcon;

    private TextView actionButton;
    private NvUrlView urlView;
    private TextView titleView;
    private VividImageView moreButton;
    private IconFontTextView rightIcon;
    private AnimationProgressBar progressBar;
    private View videoButton;
    private View menuButton;

    private FindInPageView findInPageView;

    private NvBarListener listener;
    /**
     * Colour sent with each onSuggestions call; it starts as the theme's secondary colour and
     * applyTheme replaces it with currentColor.
     */
    private int themeColor = ThemeManager.getColors().secondaryColor;

    /**
     * Both progress drawables are loaded lazily the first time applyTheme needs them and are
     * reused afterwards.
     */
    private Drawable dayProgressDrawable;
    private Drawable nightProgressDrawable;

    /**
     * True from enterFindMode until exitFindMode; setPageStarted and setLoadingPage read it
     * through isFindMode to leave find mode before a new page.
     */
    private boolean inFindMode = false;

    private View normalBar;

    private TextView badgeView;

    /**
     * Both event listeners only rerun updateVisibility, so the left icon and menu button follow
     * their settings when those change elsewhere.
     */
    private EventListener noPrintListener = new EventListener() {
        @Override
        public void onEvent(String eventName, Object extra) {
            updateVisibility();
        }
    };
    
    private EventListener skynetListener = new EventListener() {
        @Override
        public void onEvent(String eventName, Object extra) {
            updateVisibility();
        }
    };

    /**
     * Create navigation with the specified context.
     * 
     * @param context
     */
    public NvBar(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Initiate views.
     * 
     * @param context
     */
    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with attachToRoot true puts the layout inside this view, so every findViewById
        // below resolves within it.
        inflater.inflate(R.layout.an, this, true);
        normalBar = findViewById(R.id.d2);
        urlView = (NvUrlView) findViewById(R.id.fj);
        actionButton = (TextView) findViewById(R.id.fl);
        titleView = (TextView) findViewById(R.id.fm);
        leftIcon = (IconFontTextView) findViewById(R.id.fn);
        rightIcon = (IconFontTextView) findViewById(R.id.fq);
        menuButton = findViewById(R.id.fs);
        badgeView = (TextView) findViewById(R.id.fr);
        videoButton = findViewById(R.id.fx);
        moreButton = (VividImageView) findViewById(R.id.ft);
        progressBar = (AnimationProgressBar) findViewById(R.id.fk);
        moreButton.setColors(Color.WHITE, Color.parseColor("#AAFFFFFF"));

        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionClick();
            }
        });

        // Each URL view callback is forwarded as the code maps it: refresh goes to onClose,
        // stop-loading to onReload, search-icon touch to onStart, ad-block-count touch to onEnd,
        // and go runs the same path as the action button.
        urlView.setListener(new NvUrlView.NvUrlListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.onClose();
                }
            }

            @Override
            public void onStopLoading() {
                if (listener != null) {
                    listener.onReload();
                }
            }

            @Override
            public void onGo() {
                NvBar.this.onActionClick();
            }

            @Override
            public void onSearchIconTouched() {
                if (listener != null) {
                    listener.onStart();
                }

            }

            @Override
            public void onAdBlockCountTouched() {
                if (listener != null) {
                    listener.onEnd();
                }

            }

            @Override
            public void onSuggestions(List<?> list) {
                if (listener != null) {
                    listener.onSuggestions(list, themeColor);
                }
            }

            @Override
            public void onFocusChanged(boolean loading) {
                // When the flag is true, the more button is disabled and hidden and the action
                // button appears with the ig label, which onActionClick treats as reset; when it
                // is false, the more button returns and is re-enabled.
                if (loading) {
                    actionButton.setText(R.string.ig);
                    moreButton.setEnabled(false);
                    ViewUtils.setGoneAnimated(moreButton, true);
                    ViewUtils.setShownAnimated(actionButton, true);
                } else {
                    ViewUtils.setGoneAnimated(actionButton, true);
                    ViewUtils.setShownAnimated(moreButton, true);
                    moreButton.setEnabled(true);
                }
                if (listener != null) {
                    listener.onLoadingChanged(loading);
                }
            }

            @Override
            public void onInputChanged(String url) {
                // This picks the action label from the typed text: empty text gets ig (reset);
                // text for which UrlUtils.getHost finds a host, or text starting with javascript:,
                // JAVASCRIPT: or magsite:, gets dt (use as typed); anything else gets fh (search).
                // The javascript prefix matches only in all-lower or all-upper case.
                if (TextUtils.isEmpty(url)) {
                    actionButton.setText(R.string.ig);
                } else if (!TextUtils.isEmpty(UrlUtils.getHost(url)) || url.startsWith("javascript:")
                        || url.startsWith("JAVASCRIPT:") || url.startsWith("magsite:")) {
                    actionButton.setText(R.string.dt);
                } else {
                    actionButton.setText(R.string.fh);
                }
            }
        });
        
        // Registration keeps visibility in line with later setting changes; the updateVisibility
        // call at the end of initViews sets the initial state.
        EventBus.getInstance().register("EVENT_NOPRINT_CHANGE", noPrintListener);
        EventBus.getInstance().register("EVENT_SKYNET_CHANGED", skynetListener);

        // The more button opens find-in-page through onFindClick, not a menu.
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFindClick();
                }
            }
        });
        videoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMenuClick(false);
                }
            }
        });
        // Returning true consumes the long press, so the video button's plain click handler does
        // not also send onMenuClick(false).
        videoButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onMenuClick(true);
                }
                return true;
            }
        });
        updateVisibility();
        // This must run after inflation because it looks up the find view inside the inflated
        // layout.
        initFindInPage();
    }

    /**
     * Dispatches on the action button's current text compared with the resolved strings: ig resets
     * the bar, dt passes the typed text unchanged to onSearch, and any other label wraps it with
     * SearchEngineUtil.buildSearchUrl and adds it to search history. If urlView is null, the query
     * stays empty.
     */
    private void onActionClick() {
        String quire = "";
        if (urlView != null) {
            quire = urlView.getText();
        }
        String actionText = actionButton.getText().toString();
        if (actionText.equals(ResourceUtil.getString2(R.string.ig))) {
            reset();
        } else if (actionText.equals(ResourceUtil.getString2(R.string.dt))) {
            if (listener != null) {
                listener.onSearch(quire);
            }
            hideKeyboard();
        } else {
            if (listener != null) {
                listener.onSearch(SearchEngineUtil.buildSearchUrl(quire));
            }
            hideKeyboard();
            SearchEngineUtil.addHistory(quire);
        }
    }

    /**
     * The left icon is visible exactly when no-footprint mode is on, and the menu button exactly
     * when skynetModel is true; otherwise both are GONE.
     */
    private void updateVisibility() {
        ViewUtils.setVisibilityIfChanged(leftIcon, AppSettings.isNoFootprint() ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibilityIfChanged(menuButton, AppSettings.skynetModel.getValue() ? View.VISIBLE : View.GONE);
    }

    /** Initialize find view. */
    private void initFindInPage() {
        findInPageView = (FindInPageView) findViewById(R.id.d0);
        // Find-view events go straight to the listener except close, which runs exitFindMode so
        // the flag and views are restored before onFindHidden is sent.
        findInPageView.setListener(new FindInPageView.FindInPageListener() {
            @Override
            public void onFindText(String text) {
                if (listener != null) {
                    listener.onFindText(text);
                }
            }

            @Override
            public void onNext() {
                if (listener != null) {
                    listener.onFindNext();
                }
            }

            @Override
            public void onPrevious() {
                if (listener != null) {
                    listener.onFindPrevious();
                }
            }

            @Override
            public void onClose() {
                exitFindMode();
            }
        });
    }

    /** Reset navigation bar. */
    public void reset() {
        // A null list means no suggestions, and SuggestionList.updateSuggestions clears its
        // entries on null; onReset follows, then the keyboard is hidden even when no listener is
        // set.
        if (listener != null) {
            listener.onSuggestions(null, this.themeColor);
            listener.onReset();
        }
        hideKeyboard();
    }

    /**
     * Set progress.
     * 
     * @param progress
     */
    public void setProgress(int progress) {
        urlView.onProgressChanged(progress);
        // Under the usual setting check, values below 10 are raised to 10, so progress 3 shows as
        // 10, matching the 10 that setPageStarted sets.
        if (AppSettings.webViewProgressBarModel.getValue() || AppSettings.getFullScreenModeIndex() <= 1) {
            progressBar.setAnimationProgress(progress < 10 ? 10 : progress);
        }
    }

    public void updateFindResult(int index, int totalCount, boolean showPromot) {
        findInPageView.updateResult(index, totalCount, showPromot);
    }

    /**
     * Update page navigation state.
     * 
     * @param state
     * @param url
     * @param title
     */
    public void updatePageState(int state, String url, String title) {
        // The error state goes to the URL view, and the progress bar is completed at 100 under the
        // same setting check as setProgress.
        urlView.onReceivedError(state, url, title);
        if (AppSettings.webViewProgressBarModel.getValue() || AppSettings.getFullScreenModeIndex() <= 1) {
            progressBar.setAnimationProgress(100);  
        }

    }

    /**
     * Set favicon.
     * 
     * @param icon
     */
    public void setFavicon(Bitmap icon) {
        urlView.onReceivedIcon(icon);
    }

    /**
     * Apply color theme.
     * 
     * @param colors
     */
    public void applyTheme(ThemeColors colors) {
        // Stored so that later onSuggestions calls carry the current theme colour rather than the
        // initial secondary colour.
        themeColor = colors.currentColor;

        if (urlView != null) {
            urlView.applyTheme(colors);
        }

        actionButton.setTextColor(colors.currentTextColor);
        moreButton.setColors(colors.currentTextColor, colors.currentTextColor);
        findInPageView.applyTheme(colors);
        leftIcon.setColorFilter(colors.currentTextColor);
        rightIcon.setColorFilter(colors.currentTextColor);
        badgeView.setTextColor(colors.currentTextColor);

        // A light theme takes drawable b6 (held in nightProgressDrawable) and a dark one takes b5
        // (held in dayProgressDrawable); each is fetched once and then cached.
        if (colors.isLight) {
            if (nightProgressDrawable == null) {
                nightProgressDrawable = getResources().getDrawable(R.drawable.b6);
            }
            progressBar.setProgressDrawable(nightProgressDrawable);
        } else {
            if (dayProgressDrawable == null) {
                dayProgressDrawable = getResources().getDrawable(R.drawable.b5);
            }
            progressBar.setProgressDrawable(dayProgressDrawable);
        }
    }

    /**
     * Set url.
     * 
     * @param url
     */
    public void setUrl(String url) {
        urlView.onReceivedTitle(url);
    }

    /**
     * On page started.
     * 
     * @param url
     *            The url.
     * @param favicon
     *            The favicon.
     * @param title
     *            The page title.
     */
    public void setPageStarted(final String url, final Bitmap favicon, final String title) {
        // Find mode is left first, so the find view is hidden and onFindHidden is sent before the
        // URL view shows the new page; progress then starts at 10.
        if (isFindMode()) {
            exitFindMode();
        }
        urlView.onPageStarted(url, favicon, title);
        if (AppSettings.webViewProgressBarModel.getValue() || AppSettings.getFullScreenModeIndex() <= 1) {
            progressBar.setAnimationProgress(10);
        }
    }

    /**
     * Set loading page.
     * 
     * @param text
     * @param url
     */
    public void setLoadingPage(String text, String url) {
        if (isFindMode()) {
            exitFindMode();
        }
        // Progress is reset to 0 here, below the minimum of 10 used by setProgress and
        // setPageStarted.
        if (AppSettings.webViewProgressBarModel.getValue() || AppSettings.getFullScreenModeIndex() <= 1) {
            progressBar.setAnimationProgress(0);
        }
        urlView.onLoadUrl(text, url);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard for this window, then requests focus for the bar itself.
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
        requestFocus();
    }

    public void setBadgeCount(int count) {
        // Nothing changes unless skynetModel is on, so the badge keeps its last state. Zero hides
        // the badge, and counts of 100 or more show as "99": 7 shows "7" and 150 shows "99".
        if (!AppSettings.skynetModel.getValue()) {
            return;
        }
        if (count == 0) {
            ViewUtils.hide(badgeView);
        } else {
            ViewUtils.show(badgeView);
            badgeView.setText(count < 100 ? ("" + count) : "99");
        }
    }

    /**
     * Set page url title.
     * 
     * @param url
     *            The url.
     * @param title
     *            The page title.
     */
    public void setUrlTitle(String url, String title) {
        urlView.onPageFinished(url, title);
        // On page finish, progress completes to 100 under the usual setting check.
        if (AppSettings.webViewProgressBarModel.getValue() || AppSettings.getFullScreenModeIndex() <= 1) {
            progressBar.setAnimationProgress(100);
        }
    }

    public void stopLoading() {
        urlView.startInput();
    }

    public void refreshUrlState() {
        if (urlView != null) {
            urlView.restoreState();
        }
        updateVisibility();
    }

    /**
     * Returns true while the URL view is in its editing state.
     */
    public boolean canGoBack() {
        return urlView.isEditing();
    }

    /**
     * Hides the normal bar, shows the find view and calls its onShow before notifying onFindShown.
     */
    public void enterFindMode() {
        inFindMode = true;
        ViewUtils.hide(normalBar);
        ViewUtils.show(findInPageView);
        findInPageView.onShow();

        if (listener != null) {
            listener.onFindShown();
        }
    }

    /**
     * Reverses enterFindMode and also hides the keyboard; it runs unconditionally, so callers that
     * should not send onFindHidden outside find mode check isFindMode first.
     */
    public void exitFindMode() {
        inFindMode = false;
        ViewUtils.hide(findInPageView);
        findInPageView.onHide();
        ViewUtils.show(normalBar);
        hideKeyboard();

        if (listener != null) {
            listener.onFindHidden();
        }
    }

    public boolean isFindMode() {
        return inFindMode;
    }

    public void onButtonClick(View v) {
        urlView.onButtonClick(v);
    }

     /**
      * Right and bottom from the last layout pass; a pass with both unchanged skips the rescale,
      * and a change in top alone does not trigger one.
      */
     private int lastRight = 0;
     private int lastBottom = 0;
     
     /** Scales and fades the side icons with the bar height. */
     @Override
     protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
     super.onLayout(changed, left, top, right, bottom);
    
     if (right == lastRight && bottom == lastBottom) {
     return;
     }
     lastRight = right;
     lastBottom = bottom;
     // The scale is the bar height over ICON_SIZE, so a bar exactly ICON_SIZE tall gives 1 and a
     // half-height bar gives 0.5.
     float scale = (float)(bottom - top) / (float)ICON_SIZE;
    
     // Alpha is the scale to the fourth power, cut to 0 below 0.02: a scale of 0.5 gives 0.0625,
     // and 0.3 gives 0.0081, which becomes 0.
     float alpha = scale * scale;
     alpha *= alpha;
     if (alpha < 0.02) {
     alpha = 0;
     }
     // The same alpha and scale go to the left icon, menu button and more button; the right icon
     // is left unchanged.
     leftIcon.setAlpha(alpha);
     leftIcon.setScaleY(scale);
     leftIcon.setScaleX(scale);
    
     menuButton.setAlpha(alpha);
     menuButton.setScaleY(scale);
     menuButton.setScaleX(scale);
    
     moreButton.setAlpha(alpha);
     moreButton.setScaleY(scale);
     moreButton.setScaleX(scale);
    
     LogUtil.logDebug(TAG, "onLayout [%b, %d, %d, %d, %d]",changed, left, top, right, bottom);
     }

    public void setInputText(String wateword) {
        urlView.setInputText(wateword);

    }

    public void setListener(NvBarListener listener) {
        this.listener = listener;
    }

    public void setLoading(boolean bool) {
        urlView.setLoading(bool);

    }

    /**
     * A null title is shown as empty text.
     */
    public void setTitle(String title) {
        if (title == null) {
            title = "";
        }
        titleView.setText(title);

    }

    /**
     * Switches between the title-only view and the normal bar; each enter or exit animation runs
     * only when that view actually changes visibility, and the progress bar becomes fully
     * transparent in title mode.
     */
    public void setTitleMode(boolean titleMode) {
        if (titleMode) {
            if (!ViewUtils.isVisible(titleView)) {
                AnimationUtil.startAnimation(titleView, R.anim.n);
            }
            if (ViewUtils.isVisible(normalBar)) {
                AnimationUtil.startAnimation(normalBar, R.anim.o);
            }
            titleView.setVisibility(View.VISIBLE);
            normalBar.setVisibility(View.GONE);
            progressBar.setAlpha(0.0f);
        } else {
            if (ViewUtils.isVisible(titleView)) {
                AnimationUtil.startAnimation(titleView, R.anim.o);
            }
            if (!ViewUtils.isVisible(normalBar)) {
                AnimationUtil.startAnimation(normalBar, R.anim.n);
            }
            titleView.setVisibility(View.GONE);
            normalBar.setVisibility(View.VISIBLE);
            progressBar.setAlpha(1.0f);
        }

        // The title colour is read from the current theme on every call, because applyTheme does
        // not colour titleView.
        titleView.setTextColor(ThemeManager.getColors().currentTextColor);
    }
    public void setVideoViewVisible(boolean visible) {
        if (visible) {
            ViewUtils.show(videoButton);
        } else {
            ViewUtils.hide(videoButton);
        }
    }
}
