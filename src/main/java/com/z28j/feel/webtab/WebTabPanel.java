/*
 * Stacks a tab switcher (WebTabContainer) and a WebBrowser in one FrameLayout, and overlays a
 * NavButtonsLayout that the user drags sideways from a screen edge to go back or forward. Browser
 * callbacks reach one PanelListener through browserCallback, and tab container events drive
 * activateTab, browser tab restore and tab close. The animationsEnabled flag works as a lock:
 * animateSwitch, showTabSwitcher and hideTabSwitcher clear it for their animation, and tab events,
 * back presses and new transitions are ignored or refused until it is set again.
 * dispatchTouchEvent inspects each touch before children receive it, and gestureSequence acts as a
 * token that cancels a delayed settings dialog. setListener must be called before tab or browser
 * events arrive, because several paths call panelListener without a null check.
 */
package com.z28j.feel.webtab;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.z28j.db.dao.WebApp;
import com.garralia.feel.R;
import com.z28j.feel.web.WebViewListener;
import com.app.setting.AppSettings;
import com.pelmebex.event.EventBus;
import com.pelmebex.event.EventListener;
import com.pelmebex.frame.PageFragment;
import com.pelmebex.theme.ThemeColors;
import com.pelmebex.theme.ThemeManager;
import com.pelmebex.view.dialog.AlertDialog;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.UrlUtils;
import com.z28j.mango.util.ViewUtils;

/**
 * Container that holds the web tab stack and coordinates overlay gestures.
 */
public class WebTabPanel extends FrameLayout {

    private static final String TAG = "WebTabPanel";

    private WebTabContainer tabContainer;
    private WebBrowser browser;

    private PanelListener panelListener;
    /**
     * Transition lock. It is false from the start of a switch or switcher animation until that
     * animation's end callback sets it back to true. While it is false, tab events are dropped and
     * handleBack reports the key as consumed.
     */
    private boolean animationsEnabled = true;
    /**
     * Set by showTabSwitcher and cleared by hideTabSwitcher and animateSwitch. It is passed to
     * addTab as the second argument, and it makes handleBack close the switcher instead of
     * navigating.
     */
    private boolean tabSwitcherShown = false;
    private NavButtonsLayout navPanel; // 导航按钮布局
    private int touchDownX; // 记录手指按下的 X 坐标
    private int touchDownY; // 记录手指按下的 Y 坐标
    /**
     * Vertical movement since the previous handled event. It is computed in ACTION_MOVE from
     * lastY, not from the touch-down point.
     */
    private int deltaY; // 垂直偏移
    /**
     * True means the current gesture will not move the side panel. A touch-down outside the edge
     * zone, a touch-up, a mostly vertical move and resetSwipeNav all set it.
     */
    private boolean navIdle = true; // 是否处于空闲状态
    /**
     * The snap-back or fade animation currently running on navPanel, or null. It is always
     * cancelled before a new one starts or the panel is reset.
     */
    private Animation navAnimation = null; // 导航动画
    /**
     * External switch set through setNavEnable. When it is false, dispatchTouchEvent treats the
     * side swipe as disabled.
     */
    private boolean navEnabled = true;
    /**
     * Holds NavForbidManager.isForbidden for the current host. When it is true, the side swipe is
     * disabled in dispatchTouchEvent.
     */
    private boolean siteSwipeEnabled = false;

    private int edgeThreshold = DensityUtils.dpToPx(100);
    /**
     * In gesture mode 0, a touch-down must land within this distance of the left or right edge. In
     * mode 1, it must land within four times this distance of the bottom edge.
     */
    private int edgeMargin = DensityUtils.dpToPx(30); // 屏幕边缘区域，用于判断是否要显示导航面板

    /** 监听加载的页面 URL */
    private WebViewListener browserUrlListener = new WebViewListener() {

        @Override
        public void onUrlChanged(String url) {
            super.onUrlChanged(url);
            tabContainer.addTab(url, tabSwitcherShown, true);
        }

    };

    /** 监听系统设置配置变化（屏幕大小的变化） */
    private EventListener configListener = new EventListener() {
        @Override
        public void onEvent(String event, Object param) {
            int width = getResources().getDisplayMetrics().widthPixels;
            int requiredW = (int) (width + 2 * navPanel.getNavCellWidth());
            navPanel.getLayoutParams().width = requiredW;
            navPanel.requestLayout();
            resetSwipeNav();
        }
    };

    /**
     * Every constructor finishes with initViews, so inflation and listener registration happen
     * once per instance.
     */
    public WebTabPanel(Context context) {
        super(context);
        initViews(context);
    }

    public WebTabPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public WebTabPanel(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        initViews(context);
    }

    /**
     * Receives the browser events forwarded by browserCallback, together with switcher and swipe
     * notifications from this panel. getTabCount and getTabLimit return values that are handed
     * back to the browser.
     */
    public interface PanelListener {

        public void onPageStarted();

        public void onProgressChanged(int value);

        public void onReceivedError(int code, String narrowMode, String wideMode);

        public void onTabUpdated(long tabId, String title, String url);

        public void onFaviconReceived(Bitmap icon);

        public void onBrowserTouch(MotionEvent ev);

        public void onShowFileChooser(ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams);

        public void onWebAppDetected(WebApp app);

        public void onFrameInfoChanged(PageFragment page);

        public void onUrlChanged(String url);

        public void onPageFinished(String url, Bitmap favicon, String flurryTag);

        public void onTitleChanged(String title, String url);

        public void onLoadOptionsChanged(String url, boolean animation, boolean refresh);

        public void onPanelStateChanged(boolean state);

        public void onPageReset();

        public void onTintChanged(int color);

        public void onUrlRequested(String url);

        public void onPageUpdated(String url, String context);

        public void onVerticalSwipe(boolean bottomUp);

        public void onDismissRequested();

        public void onNewTabRequested(String url);

        /**
         * Called for every dispatched touch, with true only for ACTION_DOWN. Returning true
         * consumes the event before gesture tracking or the children see it.
         */
        public boolean onInterceptTouch(boolean b);

        public void onTabSwitcherHidden();

        public void onUrlPreview(String url);

        public void onTabSwitcherShown();

        public void onSwipeForward();

        public void onSwipeBack();

        public int getTabCount();

        public int getTabLimit();

    }

    /**
     * Inflates layout b3 into this view and looks up h5 as the tab container and h4 as the
     * browser. It then wires the tab, URL and configuration listeners and adds the hidden
     * navigation panel on top of both.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.b3, this, true);

        tabContainer = findViewById(R.id.h5);
        tabContainer.setListener(new WebTabContainer.TabEventListener() {

            @Override
            public void onTabSelected(long id) {
                // Selection is ignored while a transition runs, so a tap during an animation
                // cannot start a second one over it.
                if (!animationsEnabled) {
                    return;
                }

                hideTabSwitcher();
                activateTab(id);
            }

            @Override
            public void onTabUpdated(long id, String title, String url) {
                panelListener.onTabUpdated(id, title, url);
            }

            // When opened is false, the new tab is animated in and activated. When it is true, the
            // tab's page is loaded in the background.
            @Override
            public void onTabAdded(long id, boolean focus, boolean opened) {
                if (!animationsEnabled) {
                    return;
                }
                // The existing comment above describes the two cases. In the background case, the
                // tab is restored only when the browser view exists.
                if (!opened) {
                    animateSwitch(focus);
                    activateTab(id);
                } else {
                    if (browser != null && browser.getBrowserView() != null) {
                        browser.restoreTab(id);
                    }
                }
            }

            @Override
            public void onTabRemoved(long id) {
                if (!animationsEnabled) {
                    return;
                }
                // Closes the tab in the browser view, unless a transition is running.
                browser.getBrowserView().closeTab(id);
            }

        });

        browser = (WebBrowser) findViewById(R.id.h4);
        // Feeds browser URL changes into browserUrlListener, which in turn adds tabs.
        browser.getBrowserView().stateController.addListener(browserUrlListener);

        // destroy removes this registration through configListener.unregister.
        EventBus.getInstance().register("EVENT_CONFIGURATION_CHANGED", configListener);

        navPanel = new NavButtonsLayout(context);
        navPanel.setVisibility(View.GONE);
        // The panel is one screen width plus two cells wide, for example 1080 + 2 * 60 = 1200 px,
        // and it is centred vertically.
        FrameLayout.LayoutParams navParams = new FrameLayout.LayoutParams(
                (int) (getResources().getDisplayMetrics().widthPixels + navPanel.getNavCellWidth() * 2), LayoutParams.WRAP_CONTENT);
        navParams.gravity = Gravity.CENTER_VERTICAL;
        addView(navPanel, navParams);
        // Starting at x = -cell hides one cell past each edge, so neither end button is visible.
        // Dragging then moves x between -2 * cell and 0.
        navPanel.setX(-navPanel.getNavCellWidth());

        ToastUtils.logDebug("1");
    }

    /**
     * Switches the browser to the tab. Only when the browser is showing does it report the tab's
     * tint through onTintChanged.
     */
    public void activateTab(long id) {
        browser.setCurrentTab(id);
        if (browser.isBrowserShowing()) {
            panelListener.onTintChanged(browser.getTintColor());
        }
    }

    public void applyTheme(ThemeColors color) {
        browser.applyTheme(color);
        tabContainer.applyTheme(color);
        if (navPanel != null) {
            navPanel.applyTheme(color);
        }
    }

    /**
     * Adds a tab whose third addTab argument is false, unlike the URL-change path. The current
     * switcher state is passed along.
     */
    public void openUrl(String url) {
        tabContainer.addTab(url, tabSwitcherShown, false);
    }

    /**
     * Refreshes the per-site swipe state for the new URL even when there is no browser to load it.
     */
    public void loadUrlWithOptions(String url, boolean clearHistory, boolean clearView) {
        if (browser != null) {
            browser.loadUrlWithOptions(url, clearHistory, clearView);
        }
        updateSiteGesture(url);
    }

    /**
     * Animates the browser in from nothing: it scales from 0 to full size around its centre while
     * sliding up from half its height, over 300 ms. When hidden is true, the listener is told the
     * switcher is gone and the container is disabled. Otherwise the container is shown at alpha
     * 0.01. The end callback enables the browser (only when hidden is true), selects the last tab,
     * hides the container, restores full alpha and releases the lock.
     */
    public void animateSwitch(final boolean hidden) {
        if (!animationsEnabled) {
            return;
        }

        // The lock and the switcher flag change before any animation starts, so touches and tab
        // events during the 300 ms are filtered out.
        animationsEnabled = false;
        tabSwitcherShown = false;
        resetSwipeNav();

        if (hidden) {
            panelListener.onTabSwitcherHidden();
            tabContainer.setEnabled(false);
        } else {
            tabContainer.setVisibility(View.VISIBLE);
            tabContainer.setAlpha(0.01f);
        }

        AnimationSet anim1 = new AnimationSet(true);
        Animation anim;
        anim = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        anim.setDuration(300);
        anim.setInterpolator(new DecelerateInterpolator());

        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (hidden) {
                    browser.setEnabled(true);
                }

                tabContainer.selectLastTab();
                tabContainer.setVisibility(View.GONE);

                if (!hidden) {
                    tabContainer.setAlpha(1f);
                }

                animationsEnabled = true;
            }

        });
        anim1.addAnimation(anim);

        // The slide starts half the browser height below its final place: a 1600 px browser begins
        // 800 px lower.
        anim = new TranslateAnimation(0, 0, browser.getHeight() / 2, 0);
        anim.setDuration(300);
        anim.setInterpolator(new DecelerateInterpolator());
        anim1.addAnimation(anim);

        // The browser is brought in front so it draws over the container while it grows.
        browser.bringToFront();

        browser.startAnimation(anim1);
    }

    public boolean isBrowserShown() {
        return browser.isBrowserShowing();
    }

    public void resetBrowser() {
        browser.pauseBrowser();
    }

    public void setBrowserEnabled(boolean enabled) {
        browser.setBarHidden(enabled);
    }

    /**
     * Returns true while a transition runs, so the key is consumed but nothing happens. Otherwise
     * the open switcher is closed first, and only then does the browser's own back handling
     * decide.
     */
    public boolean handleBack() {
        if (animationsEnabled == false) {
            return true;
        }

        if (tabSwitcherShown) {
            hideTabSwitcher();
            return true;
        }

        return browser.goBack();
    }

    /**
     * Returns false without doing anything while locked. Otherwise the container is shown beneath
     * the browser, and the browser shrinks to 70% around its centre over 300 ms. The browser is
     * disabled right after the animation starts.
     */
    public boolean showTabSwitcher() {
        if (!animationsEnabled) {
            return false;
        }

        tabSwitcherShown = true;
        panelListener.onTabSwitcherShown();
        animationsEnabled = false;
        resetSwipeNav();

        tabContainer.applyTheme(ThemeManager.getColors());
        tabContainer.setVisibility(View.VISIBLE);
        tabContainer.ensureLoaded();
        tabContainer.observeCurrentTab();
        // A theme shade fills the gap around the shrinking browser. The end callback sets the
        // background back to 0.
        setBackgroundColor(ThemeManager.getColors().secondaryShade);

        Animation anim;
        anim = new ScaleAnimation(1.0f, 0.7f, 1.0f, 0.7f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        anim.setDuration(300);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            // Only after the shrink does the container take the browser view through setView, come
            // to the front and accept touches. The lock is released last.
            @Override
            public void onAnimationEnd(Animation arg0) {
                tabContainer.restoreSelection();
                tabContainer.setView(browser);
                tabContainer.bringToFront();
                tabContainer.setEnabled(true);
                setBackgroundColor(0);
                animationsEnabled = true;
            }

        });

        browser.startAnimation(anim);
        browser.setEnabled(false);

        return true;
    }

    /**
     * Both navigation calls advance gestureSequence, so a settings dialog scheduled by a swipe
     * will not open afterwards.
     */
    public void goBack() {
        gestureSequence++;
        browser.showHome();
    }

    public void goForward() {
        gestureSequence++;
        browser.resumeLastPage();
    }

    public int getTintColor() {
        return browser.getTintColor();
    }

    public String getTitle() {
        return browser.getTitle();
    }

    public String getUrl() {
        return browser.getUrl();
    }

    public WebBrowser getWebBrowser() {
        return browser;
    }

    public boolean canGoForward() {
        return browser.canGoForward();
    }

    public void reloadPage() {
        browser.resumeBrowser();
    }

    public void clearCache() {
        browser.refreshTabs();
    }

    public void pauseBrowser() {
        browser.onStartTab();
    }

    public void resumeBrowser() {
        browser.onSuspend();
    }

    /**
     * Stops the container's screenshot work before the browser is destroyed, then removes the
     * configuration listener registered in initViews.
     */
    public void destroy() {
        tabContainer.cancelScreenshot();
        browser.onDestroy();
        configListener.unregister();
    }

    public void clearTabs() {
        tabContainer.clearTabs();
    }

    public void stopWebView() {
        browser.showPage();
    }

    public void recycleWebView() {
        browser.hidePage();
    }

    /**
     * Returns false when this panel is not visible. Otherwise the key goes to the browser only
     * while the browser itself is visible.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (getVisibility() != View.VISIBLE) {
            return false;
        }

        return ViewUtils.isVisible(browser) && browser.onKeyDown(keyCode, event);
    }

    public void notifyForeground() {
        if (browser != null) {
            browser.pauseWebView();
        }
    }

    public void notifyBackground() {
        if (browser != null) {
            browser.resumeWebView();
        }
    }

    /**
     * Does nothing while page gestures are off. Otherwise it cancels any panel animation, marks
     * the gesture idle and hides the panel. Every transition calls it, as do configuration changes
     * and the settings dialog.
     */
    public void resetSwipeNav() {
        if (!AppSettings.isPageGesture()) {
            return;
        }

        if (navAnimation != null) {
            navAnimation.cancel();
            navAnimation = null;
        }

        navIdle = true;
        navPanel.setVisibility(GONE);
    }

    public void setBottomFull(boolean b) {
    }

    /**
     * Also attaches browserCallback to the browser, so browser events start reaching the listener
     * only after this call.
     */
    public void setListener(PanelListener listener) {
        this.panelListener = listener;
        browser.setListener(browserCallback);
    }

    /**
     * Every callback checks that panelListener is set before forwarding. The target method is
     * fixed by this class and is not always the one with the same name: for example, onProgress
     * goes to onTintChanged, and onTabEvent goes to onReceivedError.
     */
    WebBrowser.BrowserListener browserCallback = new WebBrowser.BrowserListener() {
        @Override
        public void onHomeShown() {
            if (panelListener != null) {
                panelListener.onPageStarted();
            }
        }

        @Override
        public void onColumnsChanged(int nb) {
            if (panelListener != null) {
                panelListener.onProgressChanged(nb);
            }
        }

        @Override
        public void onTabEvent(int cardCount, String narrowMode, String wideMode) {
            if (panelListener != null) {
                panelListener.onReceivedError(cardCount, narrowMode, wideMode);
            }
        }

        @Override
        public void onThumbnail(Bitmap icon) {
            if (panelListener != null) {
                panelListener.onFaviconReceived(icon);
            }
        }

        @Override
        public void onTouch(MotionEvent ev) {
            if (panelListener != null) {
                panelListener.onBrowserTouch(ev);
            }
        }

        @Override
        public void onFileChooser(ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            if (panelListener != null) {
                panelListener.onShowFileChooser(valueCallback, fileChooserParams);
            }
        }

        @Override
        public void onAppLaunch(WebApp app) {
            if (panelListener != null) {
                panelListener.onWebAppDetected(app);
            }
        }

        @Override
        public void onMenuAction(PageFragment page) {
            if (panelListener != null) {
                panelListener.onFrameInfoChanged(page);
            }
        }

        @Override
        public void onUrlChanged(String url) {
            if (panelListener != null) {
                panelListener.onUrlChanged(url);
            }
        }

        @Override
        public void onPageStarted(String url, Bitmap favicon, String flurryTag) {
            if (panelListener != null) {
                panelListener.onPageFinished(url, favicon, flurryTag);
            }
            // 根据当前的页面，网站，页面切换/网站 变化，就重置状态
            updateSiteGesture(url);
        }

        @Override
        public void onPageTitle(String title, String url) {
            if (panelListener != null) {
                panelListener.onTitleChanged(title, url);
            }
            // 根据当前的页面，网站，页面切换/网站 变化，就重置状态
            updateSiteGesture(title);
        }

        @Override
        public void onPageState(String url, boolean animation, boolean refresh) {
            if (panelListener != null) {
                panelListener.onLoadOptionsChanged(url, animation, refresh);
            }
        }

        @Override
        public void onFullscreen(boolean b) {
            if (panelListener != null) {
                panelListener.onPanelStateChanged(b);
            }
        }

        @Override
        public void onTabClosed() {
            if (panelListener != null) {
                panelListener.onPageReset();
            }
        }

        @Override
        public void onProgress(int progress) {
            if (panelListener != null) {
                panelListener.onTintChanged(progress);
            }
        }

        // Opens the received string as a new tab through openUrl.
        @Override
        public void onPageFinished(String id) {
            openUrl(id);
        }

        @Override
        public void onPageLoad(String url, String context) {
            if (panelListener != null) {
                panelListener.onPageUpdated(url, context);
            }
            // 根据当前的页面，网站，页面切换/网站 变化，就重置状态
            updateSiteGesture(url);
        }

        @Override
        public void onBarVisibility(boolean isFocus) {
            if (panelListener != null) {
                panelListener.onVerticalSwipe(isFocus);
            }
        }

        @Override
        public void onTabsChanged() {
            if (panelListener != null) {
                panelListener.onDismissRequested();
            }
        }

        @Override
        public void onTitleChanged(String url) {
            if (panelListener != null) {
                panelListener.onUrlRequested(url);
            }
        }

        // Returns 0 when no listener is set.
        @Override
        public int getActionBarHeight() {
            if (panelListener != null) {
                return panelListener.getTabCount();
            }
            return 0;
        }

        @Override
        public void onUrlLoading(String url) {
            if (panelListener != null) {
                panelListener.onNewTabRequested(url);
            }
        }

        @Override
        public int getToolbarHeight() {
            if (panelListener != null) {
                return panelListener.getTabLimit();
            }
            return 0;
        }

        @Override
        public void onIconChanged(String icon) {
            if (panelListener != null) {
                panelListener.onUrlPreview(icon);
            }
        }
    };
    /**
     * Token for the delayed settings dialog. The posted runnable keeps the value it saw and shows
     * the dialog only if nothing has advanced the counter during the 2500 ms wait. Touch-down,
     * touch-up, leaving a panel end, goBack, goForward and updateSiteGesture all advance it.
     */
    private long gestureSequence = 0L;
    /**
     * Whether the panel sat at an end on the previous move. This lets the dialog be scheduled only
     * on the move that first reaches an end.
     */
    private boolean navShown = false;

    /**
     * Runs two gestures on top of normal dispatch: a horizontal edge swipe that drags the
     * navigation panel, and, in full-screen mode 1, a vertical swipe reported on touch-up. The
     * event is still passed to the children afterwards, except when the panel is disabled or the
     * listener intercepts it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // While disabled, the panel swallows every touch, so neither the children nor the gesture
        // code see it.
        if (!isEnabled()) {
            // 禁用时直接消费事件
            return true;
        }

        if (panelListener != null && panelListener.onInterceptTouch(event.getAction() == MotionEvent.ACTION_DOWN)) {
            return true;
        }

        if (browser == null) {
            return super.dispatchTouchEvent(event);
        }

        boolean bottomDisabled = false;
        // The vertical swipe is off in full-screen mode 2, when the browser is hidden or disabled,
        // when isOpenedPage is true, with more than one finger, or while the browser's switcher is
        // shown.
        if (AppSettings.getFullScreenModeIndex() == 2
                || !browser.isBrowserShowing()
                || !browser.isEnabled()
                || browser.isOpenedPage()
                || event.getPointerCount() > 1
                || browser.isTabSwitcherShown()) {
            bottomDisabled = true;
        }
        boolean navDisabled = false;
        // The side swipe has its own conditions: page gestures off, navEnabled false, a browser
        // that is disabled or has an opened page, multi-touch, a site marked in siteSwipeEnabled,
        // or the switcher shown.
        if (!AppSettings.isPageGesture()
                || !navEnabled
                || !browser.isEnabled()
                || browser.isOpenedPage()
                || event.getPointerCount() > 1
                || siteSwipeEnabled
                || browser.isTabSwitcherShown()) {
            navDisabled = true;
        }

        // 未显示网页且位于第一页时禁用导航手势
        if (browser.dualPageEnabled && browser.viewPager != null) {
            if (!navDisabled) {
                if (!browser.isBrowserShowing() && browser.viewPager.getCurrentItem() == 0) {
                    navDisabled = true;
                }
            }
        }

        // With both gestures off, the event goes straight to the children. lastX and lastY are
        // left as they were.
        if (bottomDisabled && navDisabled) {
            return super.dispatchTouchEvent(event);
        }

        // --------------------------------------------------------------------------------
        // 以下处理底部全屏手势和侧边导航手势
        // --------------------------------------------------------------------------------
        switch (event.getAction()) {

            // 手指按下
            case MotionEvent.ACTION_DOWN: {
                touchDownX = (int) event.getX(); // 记录点击的 X、Y 坐标
                touchDownY = (int) event.getY();
                pendingNavFlag = false;
                pendingCloseFlag = false;
                // A fresh gesture advances gestureSequence, which cancels any dialog still pending
                // from the previous swipe.
                if (!navDisabled) {
                    gestureSequence++;
                    navIdle = false;
                    // Mode 0 keeps the gesture active only near a side edge. With a 1080 px width
                    // and a 90 px margin, x must be at most 90 or at least 990. Other mode values
                    // leave navIdle false wherever the touch starts.
                    if (AppSettings.pageGestureModeModel.getValue() == 0) {
                        if (touchDownX > edgeMargin && touchDownX < (getWidth() - edgeMargin)) {
                            navIdle = true;
                        }
                    } else if (AppSettings.pageGestureModeModel.getValue() == 1) {
                        // Mode 1 keeps the gesture active only in a bottom band four margins high.
                        // With a 1920 px height and a 90 px margin, y must be at least 1560.
                        if (touchDownY < (getHeight() - edgeMargin * 4)) {
                            navIdle = true;
                        }
                    }
                }
                break;
            }

            // 手指抬起或取消
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (!navDisabled) {
                    // Lifting the finger advances the token, so a dialog is shown only if the
                    // finger stays at an end for the whole 2500 ms.
                    gestureSequence++;
                    boolean switching = false, switchForward = false, switchBack = false;
                    navIdle = true; // 设置为空闲
                    if (ViewUtils.isVisible(navPanel)) {
                        if (navAnimation != null) {
                            navAnimation.cancel();
                            navAnimation = null;
                        }
                        // Ends are matched with a 2 px tolerance. x near 0 (panel dragged right,
                        // the back button shown) calls onSwipeBack, and x near -2 * cell calls
                        // onSwipeForward. These tests must match the ones in ACTION_MOVE that
                        // decide when the dialog is scheduled.
                        navPanel.clearAnimation();

                        // 判断导航面板是否拉到了前进或后退的一端
                        if (navPanel.getX() > -2) {
                            switchBack = true;
                            switching = true;
                        }
                        if (navPanel.getX() < -2 * navPanel.getNavCellWidth() + 2) {
                            switchForward = true;
                            switching = true;
                        }

                        // 未到达两端时回弹到中间位置
                        if (!switching) {
                            float targetX = -navPanel.getNavCellWidth();
                            navAnimation = new TranslateAnimation(0, targetX - navPanel.getX(), 0, 0);
                        } else {
                            // Reaching an end fades the panel out and fires the matching listener
                            // call. The forward end is tested before the back end.
                            navAnimation = new AlphaAnimation(1.0f, 0.0f);
                            if (switchForward && panelListener != null) {
                                panelListener.onSwipeForward();
                            } else if (switchBack && panelListener != null) {
                                panelListener.onSwipeBack();
                            }
                        }

                        // Both the snap-back and the fade take 100 ms. At the end, the animation
                        // is cleared and the panel is hidden, so the next drag starts again from
                        // its reset position.
                        if (navAnimation != null) {
                            navAnimation.setDuration(100);
                            navAnimation.setInterpolator(new AccelerateInterpolator());
                            navAnimation.setFillAfter(true);
                            navAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    navPanel.clearAnimation();
                                    navAnimation = null;
                                    navPanel.setVisibility(GONE);
                                }
                            });
                            navPanel.startAnimation(navAnimation);

                        }

                    }
                }
                // Only mode 1 reports vertical swipes. The move must be steep (dx is 0, or |dy/dx|
                // is at least 1.5) and longer than swipeThreshold. For example, dx = 20 and dy =
                // -40 give a ratio of 2, and the upward move reports true.
                if (!bottomDisabled && browser.isBrowserShowing()) {
                    // 全屏模式为 1 时处理垂直滑动
                    if (AppSettings.getFullScreenModeIndex() == 1) {
                        int dx = (int) (event.getX() - touchDownX), dy = (int) (event.getY() - touchDownY);
                        if (dx == 0 || Math.abs(dy / (float) dx) >= 1.5) {
                            if (dy <= -swipeThreshold) {
                                panelListener.onVerticalSwipe(true);
                            } else if (dy > swipeThreshold) {
                                panelListener.onVerticalSwipe(false);
                            }
                        }
                    }
                }

                // updating coordinates to 0
                touchDownX = 0;
                touchDownY = 0;

                break;
            }

            // 手指滑动
            case MotionEvent.ACTION_MOVE: {

                // dy is measured from the touch-down point. deltaY is measured from the previous
                // handled event.
                int dy = (int) (event.getY() - touchDownY); // 在 Y 轴上的偏移量
                deltaY = (int) (event.getY() - lastY);

                if (!bottomDisabled && dy < 0) {
                    int threshold = edgeThreshold;
                }

                if (!navDisabled && !navIdle) {
                    int dx = (int) (event.getX() - touchDownX);
                    if (ViewUtils.isVisible(navPanel)) {
                        // 设置导航分页的位置
                        float x = -navPanel.getNavCellWidth() + dx / 2.0f;
                        // The panel follows the finger at half speed from its centred position and
                        // is clamped to [-2 * cell, 0]. With a 60 px cell, dx = 80 gives x = -60 +
                        // 40 = -20, and dx = 120 reaches 0, the back end.
                        if (x >= 0) {
                            x = 0;
                        } else if (x < -navPanel.getNavCellWidth() * 2) {
                            x = -navPanel.getNavCellWidth() * 2;
                        }
                        navPanel.setX(x);

                        // These end tests use the same 2 px tolerance as ACTION_UP, so the dialog
                        // is scheduled exactly when a release would trigger navigation.
                        boolean show = false;
                        if (navPanel.getX() > -2) {
                            show = true;
                        }
                        if (navPanel.getX() < -2 * navPanel.getNavCellWidth() + 2) {
                            show = true;
                        }

                        // Reaching an end for the first time while the browser shows schedules the
                        // dialog under a new token. Any later move away from an end advances the
                        // counter, and the pending runnable then does nothing.
                        if (!navShown && show && isBrowserShown()) {
                            gestureSequence++;
                            final long token = gestureSequence;
                            // 显示手势模式设置提示
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (token == gestureSequence && isBrowserShown()) {
                                        showSwipeSettingDialog();
                                    }
                                }
                            }, 2500);
                        } else if (!show) {
                            gestureSequence++;
                        }

                        navShown = show;

                    } else {
                        // swipeRatio is |dx / dy|. With dy at 0, a rightward dx of 2 or more
                        // counts as its own ratio, while a leftward move stays at 1.0 and so stays
                        // undecided. For example, dx = 30 and dy = 10 give 3 and start the swipe,
                        // while dx = 4 and dy = 12 give 0.33 and mark the gesture idle.
                        float swipeRatio = 1.0f;
                        if (dy != 0) {
                            swipeRatio = Math.abs(dx / (float) dy);
                        } else if (dx != 0) {
                            swipeRatio = dx >= 1.0f ? dx : 1.0f;
                        }

                        // 判断是否触发左右导航滑动
                        if (swipeRatio >= 2.0f) {
                            boolean sendEvent = true;
                            // While a page shows, a rightward swipe starts only if isPageIdle is
                            // true, and a leftward one only if isTabActive is true. With the
                            // browser hidden, either direction starts it. A refused swipe leaves
                            // navIdle false, so the next move is judged again.
                            if (browser.isBrowserShowing()) {
                                if ((dx > 0 && browser.isPageIdle()) || (dx < 0 && browser.isTabActive())) {
                                    sendEvent = true;
                                } else {
                                    sendEvent = false;
                                }
                            }
                            if (sendEvent) {
                                // The start point moves to where the swipe was recognised, so the
                                // panel's drag offset begins at 0 from its centred position.
                                touchDownX = (int) event.getX();
                                touchDownY = (int) event.getY();
                                if (navAnimation != null) {
                                    navAnimation.cancel();
                                    navAnimation = null;
                                }

                                navPanel.setX(-navPanel.getNavCellWidth()); // 导航面板回到中间位置
                                navPanel.setVisibility(VISIBLE);
                                navPanel.bringToFront();
                            }

                            // 以垂直滑动为主时，结束导航判断
                        } else if (swipeRatio < 0.5) {
                            navIdle = true;
                        }
                    }
                }

                break;
            }

        }

        // 更新最后一次 X 和 Y 坐标
        lastX = (int) event.getX();
        lastY = (int) event.getY();

        return super.dispatchTouchEvent(event);

    }

    /**
     * Does nothing while locked. Otherwise the switcher flag and lock change first, the container
     * animates its selection, and the end callback hands the screen back to the browser and
     * releases the lock.
     */
    public void hideTabSwitcher() {
        if (!animationsEnabled) {
            return;
        }

        tabSwitcherShown = false;
        panelListener.onTabSwitcherHidden();
        animationsEnabled = false;
        resetSwipeNav();

        tabContainer.animateSelection(new WebTabContainer.OnSelectionAnimatedListener() {

            @Override
            public void onFinished() {
                // The tab shown was closed in the switcher: the card it selects instead is shown.
                if (WebTabManager.getInstance().getNowTab() == null) {
                    activateTab(tabContainer.getCurrentTabId());
                }
                browser.setEnabled(true);
                browser.bringToFront();
                tabContainer.setVisibility(View.GONE);
                animationsEnabled = true;
            }

        });
    }

    private int lastX;
    private int lastY;
    private boolean pendingNavFlag = false;
    private boolean pendingCloseFlag = false;
    /**
     * Minimum vertical distance, 1 dp, for a mode-1 vertical swipe on touch-up.
     */
    private int swipeThreshold = DensityUtils.dpToPx(1);

    // 根据网址更新该网站是否禁用滑动导航
    public void updateSiteGesture(String url) {
        // Every call advances gestureSequence, which cancels a pending dialog. When the browser is
        // hidden, the flag becomes false. When no host can be read from the URL, the method
        // returns and keeps the previous value.
        if (!AppSettings.isPageGesture()) {
            return;
        }
        gestureSequence++;
        boolean enabled = false;
        if (isBrowserShown()) {
            final String domain = UrlUtils.getHost(url);
            if (domain == null) {
                return;
            }
            enabled = NavForbidManager.getInstance().isForbidden(domain);
        }

        siteSwipeEnabled = enabled;
    }

    /**
     * Refreshes siteSwipeEnabled for the current URL first, so the dialog offers the opposite of
     * the stored state. Confirming flips the flag and stores it per host through NavForbidManager.
     */
    public void showSwipeSettingDialog() {

        if (!AppSettings.isPageGesture()) {
            return;
        }
        if (browser == null) {
            return;
        }

        String url = browser.getUrl();
        updateSiteGesture(url);

        final String host = UrlUtils.getHost(url);
        AlertDialog dialog = new AlertDialog(this.getContext());
        if (host != null) {
            dialog.setTitleText(host);
        }

        // The button label and the message word come from the same two labels, selected by the
        // current flag.
        final String text = siteSwipeEnabled ? "启用" : "禁用";
        dialog.setContent(String.format("是否对该网站%s滑动手势的前进后退?\r\n\r\n提示:\r\n手势滑动到底并停留3秒 或者 长按前进后退按钮 可弹出该设置", text));
        dialog.setLeftButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                siteSwipeEnabled = !siteSwipeEnabled;
                NavForbidManager.getInstance().setForbidden(host, siteSwipeEnabled);

                ToastUtils.showToast("已对该网站" + text + "滑动手势的前进后退");

                dialog.dismiss();
            }
        });
        dialog.show();

        // Hides the side panel and marks the gesture idle while the dialog is open.
        resetSwipeNav();

    }

    public void updateBrowser() {
        if (browser != null) {
            browser.clearBrowser();
        }
    }

    public boolean isTabSwitcherShown() {
        return tabSwitcherShown;
    }

    /**
     * Takes effect only while page gestures are on. INVISIBLE hides the back button but keeps its
     * cell, so the panel's end positions do not shift.
     */
    public void setNavCanGoBack(boolean canGoBack) {
        if (!AppSettings.isPageGesture()) {
            return;
        }

        navPanel.setLeftVisible(canGoBack ? VISIBLE : INVISIBLE);
    }

    public void setNavCanGoForward(boolean canForward) {
        if (!AppSettings.isPageGesture()) {
            return;
        }

        navPanel.setRightVisible(canForward ? VISIBLE : INVISIBLE);
    }

    public void setNavEnable(boolean enable) {
        navEnabled = enable;
    }

}
