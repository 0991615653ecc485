/*
 * Fronts the current tab's RefreshWebView, which it fetches from the WebTabManager on each call,
 * and forwards navigation, script, cookie, key and settings calls to it; most calls do nothing
 * when there is no view. initialize wires several helpers that hold a reference back to this view,
 * and creates a 1x1 bitmap used to sample the page's tint color. onProgressChanged, onPageStarted
 * and onPageFinished handle ad-hiding script injection per URL, cache mode and delayed tint
 * sampling. Listeners in stateController get notified of tint, visibility, touch, loading and URL
 * changes. An ad-marking mode adds an AdMarkView overlay that sees every touch until
 * setAdBlockEnabled removes it.
 */
package com.z28j.feel.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.z28j.db.dao.webtab.WebTab;
import com.garralia.feel.HomeActivity;
import com.garralia.feel.R;
import com.meltera.adblock.AdBlockManager;
import com.meltera.adblock.AdMarkJsObject;
import com.meltera.adblock.AdMarkView;
import com.z28j.feel.netlog.NetLog;
import com.z28j.feel.video.FullscreenVideoHelper;
import com.z28j.gson.model.GreenDownload;
import com.z28j.magsite.core.MagsiteManager;
import com.app.setting.AppSettings;
import com.pelmebex.event.EventBus;
import com.pelmebex.event.EventListener;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.AppState;
import com.z28j.mango.util.ColorUtils;
import com.z28j.mango.util.ConfigUtil;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.LogUtil;
import com.z28j.mango.util.StatsUtils;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.UrlUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressLint("SetJavaScriptEnabled")
public class BrowserView extends FrameLayout {
    private static final String TAG = "j";

    /**
     * Reported by isAdBlockActive.
     */
    protected boolean active = false;

    protected DownloadHandler downloadHandler;
    private Activity activity;

    /**
     * Zero means no sampled color yet; getTintColor then returns the theme base color.
     */
    private int tintColor = 0;

    /**
     * A 1x1 ARGB target: drawing the web view onto tintCanvas keeps only its top-left pixel.
     */
    private Bitmap tintBitmap;
    private Canvas tintCanvas;

    private boolean historyPending = false;

    private Bitmap snapshot = null;

    /**
     * Set by reloadWithoutCache and read by onPageFinished, so cache-first mode is restored only
     * after a forced network reload.
     */
    private boolean reloading = false;

    public boolean inputLocked = false;

    public boolean pendingRefresh = false;

    public boolean debugEnabled = false;

    public boolean fullscreenMode = false;

    private FullscreenVideoHelper videoController;
    protected WebViewHelper viewHelper;
    protected WebViewClientImpl toolbarHelper;
    protected WebViewChromeClient scrollHelper;

    public CompositeWebViewListener stateController = new CompositeWebViewListener();
    protected WebContextMenu progressHelper;

    /**
     * Built lazily on the first loadUrl that finds the config entry; it stays null while the entry
     * is missing, so each later load tries again.
     */
    private Set<String> greenPageUrls = null;

    private boolean historyEnable = true;
    private String adMarkHtml;
    private AdMarkView adMarkView = null;

    /**
     * Hide-selector data for lastAdUrl. An empty string means the lookup ran and found nothing, so
     * the same URL is not looked up again.
     */
    private String adBlockScript = null;

    private String lastAdUrl = null;

    private WebTabManager tabManager;

    public BrowserView(Context context) {
        super(context);
        initialize(context);
    }

    /**
     * Samples the page color only when immersive browsing is on, this view is visible (0 is
     * View.VISIBLE) and the page has scrolled less than 20dp. Deeper in the page the top-left
     * pixel would show body content rather than the page header.
     */
    private void refreshTint() {
        if (!AppSettings.isImmersiveBrowsing()) return;
        LogUtil.logInfo("TintColor", "refreshTint");
        RefreshWebView rv = getWebView();
        if (rv == null) return;
        WebView inner = rv.getWebView();
        if (inner == null) return;
        // Near the top of the page, the top-left pixel gives the tint color
        if (getVisibility() == 0 && inner.getScrollY() < DensityUtils.dpToPx(20.0F)) {
            inner.draw(tintCanvas);
            if (tintBitmap != null) {
                setTintColor(tintBitmap.getPixel(0, 0));
            } else {
                LogUtil.logInfo("TintColor", "tintBitmap==null");
            }
        }
    }

    /**
     * True while a delayed refresh is queued, so at most one is pending at a time.
     */
    private boolean refreshScheduled = false;

    /**
     * Merges bursts of calls, such as progress updates during a load, into one refreshTint 200 ms
     * later. The flag is cleared after the run, so the next call schedules again.
     */
    private void scheduleTintRefresh() {
        if (refreshScheduled) return;
        refreshScheduled = true;
        AppState.runDelayed(new Runnable() {
            @Override
            public void run() {
                refreshTint();
                refreshScheduled = false;
            }
        }, 200);
    }

    private void enableCookies() {
        // CookieManager is a process-wide singleton, so this setting applies to every WebView in
        // the app, file-scheme pages included.
        CookieManager cm = CookieManager.getInstance();
        boolean enable = true;
        cm.setAcceptCookie(enable);
        cm.setAcceptFileSchemeCookies(enable);
    }

    /**
     * getWebView dereferences tabManager without a null check, so tabManager has to exist before
     * anything calls getWebView.
     */
    private void initialize(Context context) {
        enableCookies();
        toolbarHelper = new WebViewClientImpl(this);
        scrollHelper = new WebViewChromeClient(this);
        scrollHelper
                .setChromeCallback(new WebViewChromeClient.ChromeCallback() {
                });
        downloadHandler = new DownloadHandler(this);
        viewHelper = new WebViewHelper(this);
        tabManager = new WebTabManager(this);
        progressHelper = new WebContextMenu(this);
        tintBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        tintCanvas = new Canvas(tintBitmap);

        videoController = new FullscreenVideoHelper(this);

        // destroy unregisters this listener through eventListener.unregister.
        EventBus.getInstance().register("EVENT_NOPRINT_CHANGE", eventListener);
    }

    /**
     * Calls funcName as a JS expression with param as a double-quoted string, or with JS null. For
     * example, f with x"y becomes (f)("x\"y");. Backslashes, double quotes and line breaks are
     * escaped. An empty funcName does nothing.
     */
    private void evaluateScript(String funcName, String param) {
        if (TextUtils.isEmpty(funcName)) return;

        String script;
        if (param != null) {
            // Backslashes are escaped first. Doing that after the quote escape would double the
            // backslash just added, turning " into \\" and ending the JS string early.
            param = param.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
            script = String.format("(%s)(\"%s\");", funcName, param);
        } else {
            script = String.format("(%s)(null);", funcName);
        }
        loadJavaScript(script);
    }

    /**
     * Runs when ad blocking is enabled or forced. The removal script from AdBlockManager is a
     * function expression, and the host-specific hide selectors are passed to it as its string
     * argument through evaluateScript. Selectors are fetched again only when the URL differs from
     * lastAdUrl.
     */
    private void checkAdBlock(String url) {
        if (!AdBlockManager.getInstance().isEnabled() && !adBlockForced) return;

        String js = AdBlockManager.getInstance().getJsRemoveAds();
        if (TextUtils.isEmpty(js)) return;

        if (!StringUtils.isSame(url, lastAdUrl)) {
            adBlockScript = AdBlockManager.getInstance().getHideSelectors(url);
            LogUtil.logInfo(TAG, "GetMarkAdJsData " + url);

            // Normalizes a null result to "" so the next call for the same URL does not repeat the
            // lookup.
            if (adBlockScript == null) {
                adBlockScript = "";
            }
            lastAdUrl = url;
        }

        if (!TextUtils.isEmpty(adBlockScript)) {
            LogUtil.logInfo(TAG, "checkAdBlock");
            evaluateScript(js, adBlockScript);
        }
    }

    /**
     * Returns early when the color is unchanged, so listeners and the view are not notified again.
     * The field is stored even when there is no view.
     */
    private void setTintColor(int color) {
        if (color == tintColor) return;
        LogUtil.logInfo("TintColor", "setTintColor color=" + ColorUtils.toHexString(color));
        tintColor = color;
        RefreshWebView rv = getWebView();
        if (rv == null) return;
        stateController.onScroll(color);
        rv.setTintColor(color);
    }

    public boolean hasWebViewContent() {
        RefreshWebView rv = getWebView();
        if (rv == null) {
            return false;
        }

        // Reports whether the current view holds a video view, not whether a page is loaded.
        return rv.hasVideoView();
    }

    public void reload() {
        RefreshWebView rv = getWebView();
        if (rv == null) {
            return;
        }

        // Acts only when the current view has a non-empty URL, and then delegates to
        // tabManager.closeCurrent.
        if (!TextUtils.isEmpty(rv.getUrl())) {
            tabManager.closeCurrent();
        }
    }

    /**
     * Progress 0 is ignored. At 100 the ad script is applied once more, and then the selector
     * cache is reset, so the next load looks them up again even for the same URL. Below 100,
     * injection happens only in super-block mode. Example: progress 40 with super block off only
     * schedules a tint refresh and calls loadSkynetScript(40).
     */
    public void onProgressChanged(int progress) {
        LogUtil.logDebug(TAG, "onProgressChanged " + progress);

        if (progress > 0) {
            if (progress >= 100) {
                checkAdBlock(getUrl());
                scheduleTintRefresh();
                lastAdUrl = null;
                adBlockScript = null;
            } else {
                if (AppSettings.isSuperBlock()) {
                    checkAdBlock(getUrl());
                }
                scheduleTintRefresh();
            }
            RefreshWebView v = getWebView();
            if (v != null) {
                v.loadSkynetScript(progress);
            }
        }
    }

    public void updateVisibility(int visibility, boolean isVideoSetVisiblity) {
        LogUtil.logInfo(TAG, "setVisibility old=%d new=%d", getVisibility(), visibility);

        // Compared before super.setVisibility, because afterwards getVisibility already returns
        // the new value.
        boolean visibilityChanged = (visibility != getVisibility());
        super.setVisibility(visibility);

        if (!visibilityChanged) {
            return;
        }

        if (visibilityChanged) {
            stateController.onScrollChanged(visibility);
        }

        // When hidden, the loading indicator is always turned off. When shown, it is turned on
        // only in full-screen mode index 0 and only when video code is not the caller.
        if (visibility != View.VISIBLE) {
            setLoadingIndicator(false);
        } else if (AppSettings.getFullScreenModeIndex() == 0 && !isVideoSetVisiblity) {
            setLoadingIndicator(true);
        }
    }

    public void switchTab(long tabId) {
        tabManager.loadTabUrl(tabId);
    }

    public void handleTouch(MotionEvent ev) {
        // Only ACTION_DOWN reaches the listeners; moves and ups are dropped here.
        if (ev.getAction() != MotionEvent.ACTION_DOWN) {
            return;
        }
        stateController.onTouch(ev);
    }

    public void loadUrl(String url) {
        if (!UrlUtils.isValidUrl(url)) {
            boolean ret = MagsiteManager.getInstance().handleUrl(url);
            if (ret) {
                return;
            }

            HomeActivity ma = (HomeActivity) getActivity();
            if (ma != null) {
                ret = ma.getRegistry().handleUrl(url);
                if (ret) {
                    return;
                }
            }
            url = "http://" + url;
        }

        // Resets the tint to the theme color so the previous page's sampled color does not carry
        // over until the new page is sampled.
        setTintColor(ThemeManager.getColors().baseColor);
        openUrlInTab(url);

        if (greenPageUrls == null) {
            GreenDownload gd = ConfigUtil.getObject("root/month_update/green_download", GreenDownload.class);
            if (gd != null) {
                greenPageUrls = new HashSet<>();
                if (gd.green_page_url != null) {
                    for (String itemUrl : gd.green_page_url) {
                        greenPageUrls.add(itemUrl);
                    }
                }
            }
        }

        if (greenPageUrls != null) {
            if (greenPageUrls.contains(url)) {
                StatsUtils.newEvent("GreenPageOpen").put("url", url).send();
            }
        }
    }

    public void applyUrlOptions(String url, boolean usePC, boolean newTabHome) {
        stateController.onHistoryUpdated(url, usePC, newTabHome);
    }

    public void setScrollEnabled(boolean enableScroll) {
        // Ignored while inputLocked is set; otherwise the flag goes to the view's setHomePage.
        if (inputLocked) return;
        RefreshWebView rv = getWebView();
        if (rv == null) {
            return;
        }
        rv.setHomePage(enableScroll);
    }

    public void newTab() {
        tabManager.showHomeOrLast();
    }

    /**
     * After the switch, it takes the new view's tint so setTintColor's equality check compares
     * against this tab's color. It samples now and again 500 ms later, once the page has had time
     * to draw, then reports the tab's progress to listeners.
     */
    public void switchToTab(long tabId) {
        tabManager.showTab(tabId);

        RefreshWebView rv = getWebView();
        if (rv != null) {
            tintColor = rv.getTintColor();
        }
        refreshTint();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshTint();
            }
        }, 500);
        if (rv != null) {
            stateController.onProgress(rv.getProgress());
        }
    }

    public void loadJavaScript(String script) {
        if (script == null) return;
        RefreshWebView rv = getWebView();
        if (rv == null) {
            return;
        }
        rv.evaluateJs(script);
    }

    /**
     * true saves pending marks asynchronously and false discards them. Either way the method
     * leaves mark mode: it restores zoom, drops the selected mark and removes the overlay. Those
     * last steps run only when a view exists.
     */
    public void setAdBlockEnabled(boolean enable) {
        if (enable) {
            AdBlockManager.getInstance().saveMarksAsync();
        } else {
            AdBlockManager.getInstance().clearPending();
        }
        RefreshWebView rv = getWebView();
        if (rv == null) {
            return;
        }
        rv.getSettings().setSupportZoom(true);
        adMarkHtml = null;
        ToastUtils.logDebug("退出标记广告", new Object[0]);
        if (adMarkView != null) {
            removeView(adMarkView);
            adMarkView = null;
        }
    }

    public void closeTab(long tabId) {
        if (tabManager == null) return;
        tabManager.closeTab(tabId);
    }

    /**
     * The registry gets a chance to consume the URL before the view loads it. The ad log is
     * cleared first so entries from the previous page do not mix in. Listeners get the URL along
     * with whatever title the view reports at that moment.
     */
    protected void openUrlInTab(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        HomeActivity ma = (HomeActivity) getActivity();
        if (ma != null && ma.getRegistry().handleUrl(url)) {
            return;
        }
        RefreshWebView rv = getWebView();
        if (rv == null) {
            return;
        }
        clearAdBlockCache();

        rv.loadUrl(url);
        new TextHolder().setText(url);

        stateController.onDownloadRequested(url, getTitle());
    }

    public void setLoadingIndicator(boolean show) {
        stateController.onLoadingChanged(show);
    }

    public boolean canGoBack() {
        RefreshWebView rv = getWebView();
        if (rv == null) {
            return false;
        }
        return rv.canGoBack();
    }

    /**
     * A failure inside the view's goBack is logged and swallowed, and onBackNavigated still runs
     * once an attempt was made.
     */
    public void goBack() {
        historyPending = false;
        RefreshWebView rv = getWebView();
        if (rv == null) {
            return;
        }
        if (rv.canGoBack()) {
            try {
                rv.goBack();
            } catch (Throwable e) {
                StatsUtils.logError("goBackError");
            }
            onBackNavigated();
        }
    }

    protected void onInit() {
    }

    /**
     * Resets per-page state on the view, such as the seed-script flag, before the new page runs
     * any script.
     */
    protected void onPageStarted(String url) {
        historyPending = false;
        clearAdBlockCache();
        RefreshWebView rv = getWebView();
        if (rv != null) {
            rv.seedJsLoaded = false;
            rv.resetEnvState();
        }
    }

    /**
     * A disabled view consumes every touch, so no child, including the web view, receives it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * After a reloadWithoutCache switched to LOAD_DEFAULT, super web cache mode restores
     * LOAD_CACHE_ELSE_NETWORK for later loads. reloading is cleared even when there is no view.
     */
    protected void onPageFinished(String url) {
        historyPending = false;
        LogUtil.logInfo("TintColor", url);
        RefreshWebView rv = getWebView();
        if (rv != null) {
            rv.ensureRendered();

            if (AppSettings.isSuperWebCache()) {
                if (reloading) {
                    rv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
            }
        }
        reloading = false;
        scheduleTintRefresh();
    }

    public boolean canGoForward() {
        RefreshWebView rv = getWebView();
        if (rv == null) {
            return false;
        }
        return rv.canGoForward();
    }

    public void goForward() {
        historyPending = false;
        RefreshWebView rv = getWebView();
        if (rv == null) {
            return;
        }
        if (rv.canGoForward()) {
            try {
                rv.goForward();
            } catch (Throwable e) {
                StatsUtils.logError("goBackError");
            }
            onBackNavigated();
        }
    }

    /**
     * Hook called after each goBack or goForward attempt; empty here.
     */
    public void onBackNavigated() {
    }

    public void stopLoading() {
        RefreshWebView rv = getWebView();
        if (rv == null) {
            return;
        }
        rv.syncTabInfo();
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Returns the cookie header for the current URL, or null when there is no view or the lookup
     * throws.
     */
    public String getCookie() {
        if (getWebView() == null) {
            return null;
        }
        try {
            String cookie = CookieManager.getInstance().getCookie(getUrl());
            LogUtil.logDebug(getClass().getSimpleName(), cookie);
            return cookie;
        } catch (Throwable e) {
            return null;
        }
    }

    public boolean getHistoryEnable() {
        return historyEnable;
    }

    public NetLog getNetLoger() {
        RefreshWebView rv = getWebView();
        if (rv == null) {
            return null;
        }
        return rv.getNetLoger();
    }

    public int getNowTabIndex() {
        return tabManager.getCurrentIndex();
    }

    public WebTab getNowWebTabInfo() {
        return tabManager.getCurrentTab();
    }

    public Bitmap getSnapshort() {
        return snapshot;
    }

    /**
     * Falls back to the theme base color when nothing has been sampled (0) or immersive browsing
     * is off; otherwise it returns the sampled page color.
     */
    public int getTintColor() {
        if (tintColor == 0 || !AppSettings.isImmersiveBrowsing()) {
            return ThemeManager.getColors().baseColor;
        } else {
            return tintColor;
        }
    }

    public String getTitle() {
        RefreshWebView rv = getWebView();
        if (rv == null) {
            return null;
        }
        return rv.getTitle();
    }

    public String getUrl() {
        RefreshWebView rv = getWebView();
        if (rv == null) {
            return null;
        }
        return rv.getUrl();
    }

    public FullscreenVideoHelper getVideoController() {
        return videoController;
    }

    public void onResume() {
        refreshTint();
    }

    public void onPause() {
        refreshTint();
    }

    /**
     * While the mark overlay exists, every event is copied to it first. DOWN and MOVE then go
     * through default interception, so the web view can still scroll. Other actions, such as UP,
     * are intercepted, and the framework sends the child a cancel instead, so the page does not
     * register a click.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (adMarkView == null) {
            return super.onInterceptTouchEvent(ev);
        }

        adMarkView.dispatchTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_DOWN:
                return super.onInterceptTouchEvent(ev);
        }
        return true;
    }

    /**
     * The fullscreen video helper sees keys first. While its custom view is showing, volume keys
     * return false so the system still changes the volume. A hidden browser ignores keys.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (videoController != null) {
            if (videoController.handleKeyDown(keyCode, event)) {
                return true;
            }
            if (videoController.isCustomViewShowing() && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
                return false;
            }
        }

        if (getVisibility() != View.VISIBLE) {
            return false;
        }

        RefreshWebView rv = getWebView();
        return rv != null && rv.onKeyDown(keyCode, event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * May return null when there is no current tab; callers check for that.
     */
    public RefreshWebView getWebView() {
        return tabManager.getCurrentView();
    }

    public List<WebTab> getWebTabInfos() {
        return tabManager.getTabs();
    }

    public void pauseTimers() {
        RefreshWebView rv = getWebView();
        if (rv == null) {
            return;
        }

        rv.updateTitle();
    }

    /**
     * Forces a network load under super web cache. The reloading flag lets onPageFinished switch
     * back to cache-first mode.
     */
    public void reloadWithoutCache() {
        RefreshWebView rv = getWebView();
        if (rv == null) {
            return;
        }
        clearAdBlockCache();

        if (AppSettings.isSuperWebCache()) {
            rv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        reloading = true;
        rv.reload();
    }

    public void requestSource() {
        RefreshWebView rv = getWebView();
        if (rv == null) {
            return;
        }
        rv.requestSource();
    }

    public void refreshWebView() {
        RefreshWebView rv = getWebView();
        if (rv == null) {
            return;
        }
        rv.initSettings();
    }

    /**
     * Only clears AdBlockManager's log; the per-URL selector fields are reset in
     * onProgressChanged.
     */
    public void clearAdBlockCache() {
        AdBlockManager.getInstance().clearLog();
    }

    /**
     * Returns false with nothing changed when the config script or the view is missing. The
     * overlay is created once and added full-size (-1 is MATCH_PARENT). Zoom is turned off while
     * marking. The selected element's HTML is kept for removeAdMarks.
     */
    public boolean enableAdMarkMode() {
        String js = ConfigUtil.getString("root/year_update/js_admark");
        if (TextUtils.isEmpty(js)) {
            return false;
        }
        RefreshWebView rv = getWebView();
        if (rv == null) {
            return false;
        }
        ToastUtils.showToastRes(R.string.a9);

        if (adMarkView == null) {
            adMarkView = new AdMarkView(getContext());
            addView(adMarkView, -1, -1);
            adMarkView.setAdMarkViewListener(new AdMarkView.AdMarkViewListener() {
            });
        }
        rv.getSettings().setSupportZoom(false);

        rv.setAdMarkJsListener(new AdMarkJsObject.AdMarkListener() {
            @Override
            public void onAdMark(final String markHtml, final float width, final float height, final float x, final float y) {
                adMarkHtml = markHtml;
                // post moves the overlay update onto the UI thread, and it checks the overlay
                // again in case mark mode ended in between.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (adMarkView != null) {
                            adMarkView.setMarkBounds(width, height, x, y);
                            adMarkView.setMarkViewVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onAdMarkRecord(String url, int resultCode) {
            }
        });

        loadJavaScript(js);
        return true;
    }

    /**
     * Needs a marked element, which exists only after onAdMark in mark mode, so the overlay is
     * present too. The element is removed from the page, and its HTML is queued as a pending mark
     * for the page's host. A URL that fails to parse skips the queueing silently.
     */
    public void removeAdMarks() {
        if (TextUtils.isEmpty(adMarkHtml)) {
            ToastUtils.showToastRes(R.string.dr);
            return;
        }
        evaluateScript("removeNode", adMarkHtml);
        adMarkView.setMarkViewVisibility(View.INVISIBLE);

        String currentUrl = getUrl();
        if (!TextUtils.isEmpty(currentUrl)) {
            try {
                Uri uri = Uri.parse(currentUrl);
                String host = uri.getHost();
                AdBlockManager.getInstance().addPendingMark(host, adMarkHtml);
            } catch (Throwable e) {
            }
        }
        adMarkHtml = null;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setHistoryEnable(boolean historyEnable) {
        this.historyEnable = historyEnable;
    }

    @Override
    public void setTouchscreenBlocksFocus(boolean touchscreenBlocksFocus) {
        super.setTouchscreenBlocksFocus(touchscreenBlocksFocus);
    }

    @Override
    public void setVisibility(int visibility) {
        updateVisibility(visibility, false);
    }

    public void setVisibilityForVideo(int visibility) {
        super.setVisibility(visibility);
    }

    public boolean isAdMarkShowing() {
        return adMarkView != null;
    }

    /**
     * Registered for EVENT_NOPRINT_CHANGE in initialize; the handler body is empty.
     */
    private EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(String name, Object data) {
        }
    };

    public void resumeTabs() {
        if (tabManager != null) {
            tabManager.pauseAll();
        }
    }

    public void pauseTabs() {
        if (tabManager != null) {
            tabManager.resumeCurrent();
        }
    }

    /**
     * Unregisters the event listener, drops all state listeners, releases video and destroys the
     * tabs; getWebView then depends on a tab manager that has been destroyed.
     */
    public void destroy() {
        eventListener.unregister();
        stateController.clearListeners();
        videoController.release();
        tabManager.destroy();
    }

    public boolean isAdBlockActive() {
        return active;
    }

    public void interruptLoading() {
        RefreshWebView rv = getWebView();
        if (rv == null) {
            return;
        }
        rv.syncTabInfo();
    }

    /**
     * Once set, checkAdBlock runs even when AdBlockManager is disabled; nothing in this class
     * clears it.
     */
    private boolean adBlockForced = false;

    public void forceAdBlock() {
        adBlockForced = true;
    }

    public boolean isVideoPlaying() {
        RefreshWebView rv = getWebView();
        if (rv == null) {
            return false;
        }
        // Reports whether the current view is showing a fullscreen view.
        return rv.hasFullscreenView();
    }

}
