/*
 * Hosts a ProgressWebView inside a SwipeRefreshLayout so that a pull gesture reloads the page. It
 * also keeps the browser settings, JavaScript bridges and the tab record in step with app settings
 * and page events. Construction runs setupView, then initWebView, which applies configureSettings,
 * initSettings and initJsInteface to the new inner view. Event-bus listeners re-apply individual
 * settings when they change, and destroyView unregisters them. Page scripts report back through
 * the named bridge objects, whose callbacks are forwarded to the WebContextMenu listener. URL and
 * title changes are copied into the WebTab and persisted through TaskRunner tasks.
 */
package com.z28j.feel.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.z28j.db.dao.webtab.WebTab;
import com.meltera.adblock.AdBlockManager;
import com.meltera.adblock.AdBlockRules;
import com.meltera.adblock.AdMarkJsObject;
import com.z28j.plugin.SQPluginBridge;
import com.z28j.feel.js.DevelopJsInterface;
import com.z28j.feel.js.MagicApiInterafce;
import com.z28j.feel.netlog.NetLog;
import com.z28j.feel.plugin.PluginManager;
import com.z28j.feel.video.Record;
import com.z28j.feel.webtab.WebTabManager;
import com.z28j.feel.webview.resource.ResourceScanner;
import com.z28j.helper.TouchSimulator;
import com.z28j.helper.WebDataUtils;
import com.pelmebex.config.ConfigManager;
import com.pelmebex.event.EventBus;
import com.pelmebex.event.EventListener;
import com.pelmebex.lifecycle.Task;
import com.pelmebex.lifecycle.TaskCallback;
import com.pelmebex.lifecycle.TaskRunner;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.ColorUtils;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.LogUtil;
import com.z28j.mango.util.NetworkUtil;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.ViewUtils;
import com.app.setting.AppSettings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RefreshWebView extends SwipeRefreshLayout {

    /**
     * Log tag passed to LogUtil by this class's log calls.
     */
    private static final String TAG = "n";

    /**
     * Persisted tab record for this view, possibly null. Every write to it is followed by a
     * WebTabManager.updateTab task.
     */
    private WebTab webTabInfo;

    /**
     * The inner view that almost every method delegates to without a null check. It is created by
     * initWebView, which the constructor always runs.
     */
    private ProgressWebView webView;

    /**
     * Receives the href message that handleLongPress asks the page to fill.
     */
    private HitTestHandler mHandler;

    /**
     * System touch slop in pixels. onInterceptTouchEvent uses it to tell a horizontal swipe from
     * jitter.
     */
    private final int touchSlop;

    /**
     * Position of the latest ACTION_DOWN, used as the origin for measuring swipe distance.
     */
    private float downX, downY;

    private int tintColor = ThemeManager.getColors().accentColor;

    private String currentUrl = null;

    private String lastTitle = null;

    /**
     * Mirrors the last value passed to setLoadsImagesAutomatically, so updateImageLoading can skip
     * calls that would change nothing.
     */
    private boolean imagesEnabled = true;

    /**
     * Pixel bounds of the edge strips where pull-to-refresh may start. Zero means not computed
     * yet; they are filled lazily on ACTION_DOWN and zeroed again on configuration change.
     */
    private int leftEdge = 0;

    private int rightEdge = 0;

    /**
     * Set once by destroyView. pullReloadListener checks it so it never toggles a destroyed view.
     */
    private boolean destroyed = false;

    /**
     * When true, loadSkynetScript injects nothing and updateImageLoading ignores WebEnv.current.
     */
    public boolean bypassSettings = false;

    private NetLog netLoger = new NetLog();

    /**
     * Set by the page through onSeedJSLoaded on the bridge thread. Nothing in this class resets
     * it.
     */
    public boolean seedJsLoaded = false;

    /**
     * Exposed to pages as "SQInterface". Its executor sends scripts back through evaluateJs, so it
     * only works while webView exists.
     */
    private ResourceScanner sqInterface = new ResourceScanner(new ResourceScanner.ScriptExecutor() {
        @Override
        public void evaluate(String event) {
            evaluateJs(event);
        }
    });

    /**
     * Fed every touch on webView by the touch listener set in setupView. Its return value decides
     * whether the web view sees the event.
     */
    private GestureDetector gestureDetector;

    /**
     * Counts calls to countSkynetBlock since the last onNavigationReset.
     */
    private int skynetBlockCount = 0;

    /**
     * Video records reported by the page. Each is keyed by the src of its first report and later
     * matched by count in onNewVideo.
     */
    private Map<String, Record> videoMap = new HashMap<String, Record>();

    /**
     * Environment names reported through the SQPlugin bridge. Being a set, repeats collapse;
     * resetEnvState clears it.
     */
    private Set<String> envSet = new HashSet<String>();

    /**
     * Receiver for context menus, touches, video lists and bridge results. Every use is
     * null-checked, so leaving it unset just drops those callbacks.
     */
    private WebContextMenu xWebViewListener;

    private WebVideoListener videoListener;

    private AdMarkJsObject.AdMarkListener adMarkListener;

    /**
     * Starts true, so syncTabInfo does nothing and setHomePage(true) is a no-op until
     * setHomePage(false) has been called.
     */
    private boolean isHome = true;

    /**
     * Registered in configureSettings. It re-applies the form-data setting whenever the
     * no-footprint option changes.
     */
    private EventListener noPrintListener = new EventListener() {
        @Override
        public void onEvent(String type, Object msg) {
            applySaveFormData();
        }
    };

    /**
     * Switches the cache mode live: cache-first when super cache is on, otherwise the default
     * network policy.
     */
    private EventListener cacheModeListener = new EventListener() {
        @Override
        public void onEvent(String type, Object msg) {
            boolean isSuperCache = AppSettings.isSuperWebCache();
            getSettings().setCacheMode(isSuperCache ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_DEFAULT);
        }
    };

    /**
     * In night mode both this layout and the web view turn black. In day mode the web view turns
     * transparent over the white layout and is shown again in case resetEnvState hid it. In either
     * case the page reloads to pick up the change.
     */
    private EventListener nightModeListener = new EventListener() {
        @Override
        public void onEvent(String type, Object msg) {
            if (ThemeManager.isNightMode()) {
                RefreshWebView.this.setBackgroundColor(Color.BLACK);
                if (webView != null)
                    webView.setBackgroundColor(Color.BLACK);
            } else {
                RefreshWebView.this.setBackgroundColor(Color.WHITE);
                if (webView != null)
                    webView.setBackgroundColor(Color.TRANSPARENT);
                if (webView != null) ViewUtils.show(webView);
            }
            reload();
        }
    };

    /**
     * Re-reads the pull-to-refresh setting unless destroyView has already run.
     */
    private EventListener pullReloadListener = new EventListener() {
        @Override
        public void onEvent(String type, Object msg) {
            if (destroyed) {
            } else {
                setEnabled(AppSettings.isPagePullReload());
            }
        }
    };

    /**
     * Applies the new user agent and reloads, because the current page was fetched with the old
     * one.
     */
    private EventListener uaListener = new EventListener() {
        @Override
        public void onEvent(String type, Object msg) {
            String UA = AppSettings.getUserAgent();
            getSettings().setUserAgentString(UA);
            reload();
        }
    };

    private EventListener noPictureListener = new EventListener() {
        @Override
        public void onEvent(String type, Object msg) {
            updateImageLoading();
        }
    };

    /**
     * Adds the current page's host to the block rules and reloads so the rule takes effect on this
     * page.
     */
    private EventListener skynetListener = new EventListener() {
        @Override
        public void onEvent(String type, Object msg) {
            AdBlockRules.getInstance().addHost(getUrl());
            reload();
        }
    };

    public static class WebVideoListener {
    }

    /**
     * Touch slop and the tab record are stored before setupView, because setupView builds the web
     * view and its listeners.
     */
    public RefreshWebView(WebTab webTabInfo, Context context) {
        super(context);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        this.webTabInfo = webTabInfo;
        setupView(context);
    }

    /**
     * initWebView must run before the gesture detector is attached, because the touch listener
     * goes on the web view it creates. The refresh callback clears the spinner right after calling
     * reload, so the indicator never waits for the page to finish loading.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void setupView(Context context) {
        setVerticalFadingEdgeEnabled(false);
        setFadingEdgeLength(0);
        // Failures from setOverScrollMode are swallowed so setup continues without the setting.
        try {
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        } catch (Throwable e) {
        }
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
                setRefreshing(false);
            }
        });

        initWebView(context);

        mHandler = new HitTestHandler(this);

        gestureDetector = new GestureDetector(context, new ReaderGestureListener(this));
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        netLoger.setTypeFilter(new NetLog.ResourceFilter() {
        });

        // Sets the initial pull-to-refresh state. onInterceptTouchEvent later toggles it for each
        // gesture and restores it from this same setting.
        setEnabled(AppSettings.isPagePullReload());

        // These four listeners are registered once per instance here; destroyView unregisters
        // them.
        EventBus.getInstance().register("EVENT_PULL_RELOAD_CONFIG_CHANGE", pullReloadListener);
        EventBus.getInstance().register("EVENT_UA_CONFIGURATION_CHANGED", uaListener);
        EventBus.getInstance().register("EVENT_NO_PICTURE_CHANGED", noPictureListener);
        EventBus.getInstance().register("EVENT_SKYNET_CHANGED", skynetListener);
    }

    /**
     * Registers three more listeners at its end. Because initWebView calls it, those registrations
     * repeat each time initWebView runs.
     */
    private synchronized void configureSettings() {
        WebSettings settings = getSettings();
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setSavePassword(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(WebDataUtils.getWebCacheDir());
        settings.setCacheMode(AppSettings.isSuperWebCache() ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationDatabasePath(WebDataUtils.getDatabaseDir());
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSaveFormData(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        // Version guards keep each call off API levels that lack the method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setEnableSmoothTransition(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(true);
        }
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // This branch decides the final value of setJavaScriptCanOpenWindowsAutomatically,
        // replacing the earlier true set above.
        if (AppSettings.isDoubleTabScroll()) {
            settings.setJavaScriptCanOpenWindowsAutomatically(false);
        } else {
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
        }
        // File URLs are denied access to other file and universal origins from Jelly Bean on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        // Third-party cookies are per WebView from Lollipop on, so this must run after webView
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        // Overrides the setSaveFormData(true) above: form data is saved only when no-footprint
        // mode is off.
        applySaveFormData();
        EventBus.getInstance().register("EVENT_NOPRINT_CHANGE", noPrintListener);
        EventBus.getInstance().register("EVENT_WEBCACHE_MODE_CHANGE", cacheModeListener);
        EventBus.getInstance().register("EVENT_NIGHT_MODE_SWITCH", nightModeListener);
    }

    /**
     * Re-run by noPrintListener, so toggling no-footprint takes effect without recreating the
     * view.
     */
    private void applySaveFormData() {
        boolean hiddenHistory = AppSettings.isNoFootprint();
        getSettings().setSaveFormData(!hiddenHistory);
    }

    /**
     * Asks PluginManager for a script matching the current URL and evaluates it if one exists.
     * Nothing runs when bypassSettings is set or no script matches.
     */
    public void loadSkynetScript(int rule) {
        if (bypassSettings) {
        } else {
            String script = PluginManager.getInstance().getInjectScript(getUrl());
            if (script != null) {
                evaluateJs(script);
            }
        }
    }

    /**
     * Posted to the web view's queue, so the fling runs after pending layout. A negative velocityY
     * scrolls toward the top.
     */
    public void flingWebView(final int velocityX, final int velocityY) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.logInfo(TAG, "flingScroll[%d,%d]", velocityX, velocityY);
                webView.flingScroll(velocityX, velocityY);
            }
        });
    }

    /**
     * Destroys and replaces any existing inner view. The new view is added before
     * configureSettings because the cookie call there needs it. JS interfaces are attached last,
     * so they apply to the next page loaded into it.
     */
    public void initWebView(Context context) {
        if (webView != null) {
            removeView(webView);
            webView.destroy();
            webView = null;
        }

        webView = new ProgressWebView(context);
        webView.setListener(new ProgressWebView.TitleListener() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                updateTitle();
            }
        });
        if (ThemeManager.isNightMode()) {
            RefreshWebView.this.setBackgroundColor(Color.BLACK);
            webView.setBackgroundColor(Color.BLACK);
        }
        addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        configureSettings();
        initSettings();
        initJsInteface();
    }

    /**
     * Increments skynetBlockCount; the uri argument does not affect the count.
     */
    public void countSkynetBlock(Uri uri) {
        skynetBlockCount++;
    }

    /**
     * The WebView fills hrefMsg's data with the node's url, title and src, then sends it to the
     * message's target.
     */
    public void requestFocusNode(Message hrefMsg) {
        webView.requestFocusNodeHref(hrefMsg);
    }

    // Asks the page for the touched node's href; the handler gets it along with the raw touch position.
    public void handleLongPress(MotionEvent rawEvent) {
        WebView.HitTestResult result = getHitTestResult();
        if (result == null) {
            return;
        }
        if (result.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
            result.getExtra();
        }
        // The raw screen coordinates go into the message bundle so the handler can place its menu
        // where the finger was.
        Message msg = mHandler.obtainMessage();
        if (msg != null) {
            msg.setTarget(mHandler);
            msg.getData().putFloat("rawX", rawEvent.getRawX());
            msg.getData().putFloat("rawY", rawEvent.getRawY());
        }
        requestFocusNode(msg);
    }

    /**
     * Forwards a resolved hit test to the listener's context menu; without a listener, nothing
     * happens.
     */
    public void notifyHitTest(WebView.HitTestResult tag, String type, String name2, String src, float x, float y) {
        if (xWebViewListener != null) {
            xWebViewListener.showContextMenu(this, tag, type, name2, src, x, y);
        }
    }

    /**
     * Any privacy option routes the load through loadUrlWithHeaders with a fresh mutable map.
     * Otherwise it is a plain load. Both paths refresh image loading first.
     */
    public void loadUrl(String url) {
        if (AppSettings.isNoFootprint() || AppSettings.isDoNotTrack() || AppSettings.isHiddenIdentity()) {
            loadUrlWithHeaders(url, new HashMap<String, String>());
        } else {
            updateImageLoading();
            webView.loadUrl(url);
        }
    }

    /**
     * Writes into params, so callers must pass a mutable map. No-footprint adds only "dnt"; with
     * it off, do-not-track adds "dnt" and hidden identity sets the two profile headers to empty
     * strings. For example, no-footprint plus hidden identity sends just dnt=1.
     */
    public void loadUrlWithHeaders(String url, Map<String, String> params) {
        LogUtil.logInfo(getClass().getSimpleName(), "loadUrl map:" + url);
        if (AppSettings.isNoFootprint()) {
            params.put("dnt", "1");
        } else {
            if (AppSettings.isDoNotTrack()) {
                params.put("dnt", "1");
            }

            if (AppSettings.isHiddenIdentity()) {
                params.put("x-requested-with", "");
                params.put("x-wap-profile", "");
            }
        }
        updateImageLoading();
        webView.loadUrl(url, params);
    }

    public void setHomePage(boolean isHome) {
        if (isHome == this.isHome) {
            return;
        }
        this.isHome = isHome;
        if (this.isHome) {
            pauseWebView();
            stopLoading();
            currentUrl = "page://home";
            if (webTabInfo != null) {
                webTabInfo.setUrl(currentUrl);
                webTabInfo.setTitle(null);
                TaskRunner.execute(new Task() {
                    @Override
                    public Object doInBackground() {
                        WebTabManager.getInstance().updateTab(webTabInfo);
                        return null;
                    }
                });
            }
        } else {
            resumeWebView();
            syncTabInfo();
        }
    }

    /**
     * The script is read from config in doInBackground and run in onResult. For example,
     * autoScroll=true yields "var BT_AOTO_SCROLL_CONTENT = true;" followed by the config script.
     * reverse picks the image variant, and a null config value means nothing runs.
     */
    public void autoScrollContent(final boolean reverse, final boolean autoScroll) {
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        TaskRunner.execute(new Task() {
            @Override
            public Object doInBackground() {
                String js = null;
                if (reverse) {
                    js = ConfigManager.getInstance().getValue("root/half_year_update/delay_rd_imgs_js", true);
                } else {
                    js = ConfigManager.getInstance().getValue("root/half_year_update/delay_rd_js", true);
                }
                if (js != null) {
                    final String option = String.format("var BT_AOTO_SCROLL_CONTENT = %s;", autoScroll ? "true" : "false");
                    js = option + js;
                }
                return js;
            }

            @Override
            public void onResult(Object result) {
                super.onResult(result);
                if (result != null)
                    evaluateJs(result.toString().trim());
            }
        });
    }

    /**
     * Single entry point for script execution; every injection in this class goes through it.
     */
    public void evaluateJs(String js) {
        webView.evaluateScript(js);
    }


    /**
     * Relays the gesture flag to the listener when one is set.
     */
    public void notifyFlagChanged(boolean enableGesture) {
        if (xWebViewListener != null) {
            xWebViewListener.setActive(enableGesture);
        }
    }


    /**
     * Applies image mode, text size and user agent from app settings. initWebView calls it on
     * every new inner view.
     */
    public void initSettings() {
        updateImageLoading();
        getSettings().setTextSize(AppSettings.getWebTextSize());
        String userAgent = AppSettings.getUserAgent();
        getSettings().setUserAgentString(userAgent);
    }

    /**
     * Clears per-page state: touch icon, block count and video records. The listener then receives
     * the empty map so its video list clears too. The url argument is not used.
     */
    public void onNavigationReset(String url) {
        if (webView != null) {
            webView.setTouchIconUrl(null);
        }
        skynetBlockCount = 0;
        videoMap.clear();
        if (xWebViewListener != null) {
            xWebViewListener.applyEntries(videoMap);
        }
    }


    /**
     * Runs the configured reader next-page script, but only while this view is visible.
     */
    public void loadNextPage() {
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        String js = ConfigManager.getInstance().getValue("root/half_year_update/reader_next_js");
        if (js != null) {
            evaluateJs(js);
        }
    }

    /**
     * The listener sees every touch first, including ones SwipeRefreshLayout goes on to intercept.
     * The returned value still comes from the normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (xWebViewListener != null) {
            xWebViewListener.handleTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * The page's full HTML comes back through DevelopJsInterface.showSource, which passes it to
     * the listener's openUrl.
     */
    public void requestSource() {
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        evaluateJs("window.DevelopJsInterface.showSource(document.documentElement.outerHTML);");
    }

    /**
     * Listeners are unregistered first so that settings events cannot reach a view being torn
     * down. The clients are then cleared and the children removed. A failure in webView.destroy is
     * swallowed.
     */
    public void destroyView() {
        noPrintListener.unregister();
        cacheModeListener.unregister();
        pullReloadListener.unregister();
        nightModeListener.unregister();
        uaListener.unregister();
        noPictureListener.unregister();
        skynetListener.unregister();
        destroyed = true;
        setVisibility(View.GONE);
        stopLoading();
        pauseWebView();
        clearAnimation();
        setWebChromeClient(null);
        setWebViewClient(null);
        removeAllViews();
        destroyDrawingCache();
        clearFocus();
        try {
            webView.destroy();
        } catch (Throwable e) {
        }
    }

    /**
     * Returns when home is showing, when the live URL is null, or when it equals currentUrl. For
     * example, currentUrl "a" with a null live URL keeps "a". Otherwise it stores the new URL and
     * title in the tab and persists them, but never writes the home sentinel.
     */
    public void syncTabInfo() {
        if (isHome) {
            return;
        }
        String url = getUrl();
        if (currentUrl == null) {
            if (url == null) {
                return;
            }
        } else if (url == null) {
            if (currentUrl.equals("page://home")) {
                return;
            } else {
                return;
            }
        } else if (currentUrl.equals(url)) {
            return;
        }
        currentUrl = url;
        if (webTabInfo != null && !currentUrl.equals("page://home")) {
            webTabInfo.setUrl(currentUrl);
            String title = getTitle();
            webTabInfo.setTitle(title);
            TaskRunner.execute(new Task() {
                @Override
                public Object doInBackground() {
                    WebTabManager.getInstance().updateTab(webTabInfo);
                    return null;
                }
            });
        }
    }

    /**
     * The script collects anchors whose href starts with http, https, file or ftp as url/title
     * pairs. It returns them as JSON to onReturnBookmarks, which passes them to the listener's
     * addBookmark.
     */
    public void getAllBookMark() {
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        String js = "var bookmarks=document.getElementsByTagName('a');var bookmarks_out=new Array();var count=0;for(i in bookmarks){var mark_out=new Object();var bookmark=bookmarks[i];var href=(bookmark.href+'').toLowerCase();if(href.indexOf('http://')==0||href.indexOf('https://')==0||href.indexOf('file://')==0||href.indexOf('ftp://')==0){mark_out.url=bookmarks[i].href+'';mark_out.title=bookmarks[i].text+'';bookmarks_out[count]=mark_out;count++}else{}}DevelopJsInterface.onReturnBookmarks(JSON.stringify(bookmarks_out));";
        evaluateJs(js);
    }

    public WebView.HitTestResult getHitTestResult() {
        return webView.getHitTestResult();
    }

    public NetLog getNetLoger() {
        return netLoger;
    }

    public int getProgress() {
        return webView.getProgress();
    }

    public ResourceScanner getSQInterface() {
        return sqInterface;
    }


    /**
     * Returns the inner view's settings object, so changes apply to the current inner view only.
     */
    public WebSettings getSettings() {
        return webView.getSettings();
    }

    public int getSkynetBlockCount() {
        return skynetBlockCount;
    }

    public int getTintColor() {
        return tintColor;
    }

    public String getTitle() {
        return webView.getTitle();
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public Map<String, Record> getVideoMap() {
        return videoMap;
    }


    public WebTab getWebTabInfo() {
        return webTabInfo;
    }

    public ProgressWebView getWebView() {
        return webView;
    }

    /**
     * Uses the tab id as the view id, or -1 when there is no tab record.
     */
    public long getWebViewId() {
        if (webTabInfo != null) {
            return webTabInfo.getId();
        }
        return -1;
    }

    public int getWebViewScrollY() {
        return webView.getScrollY();
    }

    /**
     * Skips when a title was already recorded and the current title equals currentUrl. Otherwise
     * it records the title and persists it. The task reads lastTitle when it runs, not when it was
     * scheduled.
     */
    public void updateTitle() {
        if (lastTitle != null && StringUtils.isSame(currentUrl, getTitle())) {
            return;
        }
        lastTitle = getTitle();
        if (webTabInfo != null) {
            TaskRunner.execute(new Task() {
                @Override
                public Object doInBackground() {
                    webTabInfo.setTitle(lastTitle);
                    WebTabManager.getInstance().updateTab(webTabInfo);
                    return null;
                }
            });
        }
    }


    /**
     * pauseTimers pauses JavaScript timers for every WebView in the process, not just this one.
     * resumeWebView undoes it. Failures are swallowed.
     */
    public void pauseWebView() {
        if (webView != null) {
            try {
                webView.pauseTimers();
                webView.onPause();
                LogUtil.logInfo(TAG, getUrl() + " onPause");
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Registers five objects under the global names page scripts call. WebView calls bridge
     * methods on its own background thread, which is why view work inside them is posted to
     * webView.
     */
    @JavascriptInterface
    public void initJsInteface() {
        webView.addJavascriptInterface(new DevelopJsInterface() {

            @JavascriptInterface
            public void onNewVideo(final String videoName, final int count, final String src) {
                LogUtil.logInfo(TAG, "onNewVideo " + src);

                if (webView != null) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!StringUtils.isEmpty(src)) {
                                Record newEntry = null;
                                for (String key : videoMap.keySet()) {
                                    Record exist = videoMap.get(key);
                                    if (exist.count != count) {
                                        continue;
                                    }
                                    if (!StringUtils.isSame(exist.tag, src)) {
                                        exist.timestamp = System.currentTimeMillis();
                                    }
                                    newEntry = exist;
                                    break;
                                }
                                if (newEntry == null) {
                                    newEntry = new Record();
                                    newEntry.timestamp = System.currentTimeMillis();
                                    videoMap.put(src, newEntry);
                                }
                                newEntry.name = videoName;
                                newEntry.count = count;
                                newEntry.flag = false;
                                newEntry.tag = src;
                            }

                            if (xWebViewListener != null) {
                                xWebViewListener.applyEntries(videoMap);
                            }
                        }
                    });
                }
            }

            @JavascriptInterface
            public void showSource(final String result) {
                TaskRunner.execute(null, new TaskCallback(null) {
                    @Override
                    public void onResult(Object result2) {
                        super.onResult(result2);
                        if (xWebViewListener != null)
                            xWebViewListener.openUrl(result);
                    }
                });
            }


            @JavascriptInterface
            public void onBodyLoad(final String result) {
                TaskRunner.execute(null, new TaskCallback(null) {
                    @Override
                    public void onResult(Object result2) {
                        super.onResult(result2);
                        if (xWebViewListener != null)
                            xWebViewListener.copyText(result);
                    }
                });

            }


            @JavascriptInterface
            public void onFreeCopySwitch(int x, int y) {
                LogUtil.logInfo(TAG, "onFreeCopySwitch");
                if (webView != null) {
                    final int fX = x;
                    final int fY = y;
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.logDebug("onFreeCopySwitch");
                            new Thread(new TouchSimulator(fX, fY, true)).start();
                            webView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    evaluateJs("var sq_href_nodes=document.querySelectorAll(\"a[free_copy_href]\");if(sq_href_nodes!=undefined&&sq_href_nodes!=null){for(var i=0;i<sq_href_nodes.length;i++){var t_node=sq_href_nodes.item(i);var aHref=t_node.getAttribute(\"free_copy_href\");if(aHref!=undefined&&aHref!=null&&aHref.length>0){t_node.setAttribute(\"href\",aHref)}t_node.removeAttribute(\"free_copy_href\")}};");
                                }
                            }, 1500);
                        }
                    });
                }
            }


            @JavascriptInterface
            public void onPageLoaded() {
                LogUtil.logInfo(TAG, "onPageLoaded ");
                if (webView != null) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            ViewUtils.show(webView);
                            if (xWebViewListener != null) {
                                xWebViewListener.onResume();
                            }
                        }
                    });
                }
            }


            @JavascriptInterface
            public void onReaderLoadNextPage() {
                TaskRunner.execute(null, new TaskCallback(null) {
                    @Override
                    public void onResult(Object result) {
                        super.onResult(result);
                        if (xWebViewListener != null)
                            xWebViewListener.findText("");
                    }
                });
            }


            @JavascriptInterface
            public void onReturnBookmarks(final String json) {
                TaskRunner.execute(null, new TaskCallback(null) {
                    @Override
                    public Object doInBackground() {
                        return super.doInBackground();
                    }

                    @Override
                    public void onResult(Object result2) {
                        super.onResult(result2);
                        if (xWebViewListener != null)
                            xWebViewListener.addBookmark(json);
                    }
                });

            }


            @JavascriptInterface
            public void onDOMContentLoaded() {
                LogUtil.logInfo(TAG, "onDOMContentLoaded ");
                if (webView != null) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (xWebViewListener != null) {
                                xWebViewListener.stop();
                            }
                        }
                    });
                }
            }


            @JavascriptInterface
            public void onReturnReaderInfo(final String json) {
                TaskRunner.execute(null, new TaskCallback(null) {
                    @Override
                    public void onResult(Object result) {
                        super.onResult(result);
                        if (xWebViewListener != null)
                            xWebViewListener.openLink(json);
                    }
                });
            }

            @JavascriptInterface
            public void onSeedJSLoaded() {
                seedJsLoaded = true;
                LogUtil.logInfo(TAG, "onSeedJSLoaded ");
            }

        }, "DevelopJsInterface");

        // Exposes a MagicApiInterafce instance to pages as "magic".
        webView.addJavascriptInterface(new MagicApiInterafce(), "magic");

        // Mark positions are forwarded directly to the optional adMarkListener. Mark records are
        // posted, so getUrl runs on the UI thread as WebView requires.
        webView.addJavascriptInterface(new AdMarkJsObject(new AdMarkJsObject.AdMarkListener() {

            @Override
            public void onAdMark(String mark, float left, float top, float right, float bottom) {
                if (adMarkListener != null) {
                    adMarkListener.onAdMark(mark, left, top, right, bottom);
                }
            }

            @Override
            public void onAdMarkRecord(final String mark, final int type) {
                post(new Runnable() {

                    @Override
                    public void run() {
                        AdBlockManager.getInstance().recordMark(getUrl(), mark, type);
                    }
                });
            }
        }), "AdMarker");

        // Each environment name the page reports is added to envSet.
        webView.addJavascriptInterface(new SQPluginBridge(new SQPluginBridge.EnvListener() {

            @Override
            public void onEnvLoaded(String env) {
                LogUtil.logInfo(TAG, "onEnvLoaded " + env);
                envSet.add(env);
            }
        }), "SQPlugin");

        // The same scanner held in sqInterface, so scripts it evaluates go back into this view.
        webView.addJavascriptInterface(sqInterface, "SQInterface");
    }

    /**
     * Mirrors pauseWebView in reverse order. resumeTimers restarts timers for every WebView in the
     * process.
     */
    public void resumeWebView() {
        if (webView != null) {
            try {
                webView.onResume();
                webView.resumeTimers();
                LogUtil.logInfo(TAG, getUrl() + " onResume");
            } catch (Throwable e) {
            }
        }
    }

    /**
     * A non-null WebEnv.current without bypassSettings forces images off. Otherwise mode 1 turns
     * images on only on Wi-Fi, mode 2 turns them always off, mode 0 always on, and any other value
     * leaves them as they are. Each branch returns early when the state already matches. For
     * example, mode 1 on cellular with images on switches them off.
     */
    public void updateImageLoading() {
        if (!bypassSettings && WebEnv.current != null) {
            if (imagesEnabled) {
                imagesEnabled = false;
                getSettings().setLoadsImagesAutomatically(imagesEnabled);
            }
            return;
        }
        if (AppSettings.noPictureModel.getValue() == 1) {
            if (!NetworkUtil.isWifiConnected(getContext())) {
                if (!imagesEnabled) {
                    return;
                }
                imagesEnabled = false;
            } else {
                if (imagesEnabled) {
                    return;
                }
                imagesEnabled = true;
            }
        } else if (AppSettings.noPictureModel.getValue() == 2) {
            if (!imagesEnabled) {
                return;
            }
            imagesEnabled = false;

        } else if (AppSettings.noPictureModel.getValue() == 0) {
            if (imagesEnabled) {
                return;
            }
            imagesEnabled = true;
        } else {
            return;
        }
        getSettings().setLoadsImagesAutomatically(imagesEnabled);
    }


    /**
     * Stops the current load on the inner view.
     */
    public void stopLoading() {
        webView.stopLoading();
    }


    public boolean canGoBack() {
        return webView.canGoBack();
    }


    public void goBack() {
        webView.goBack();
    }

    public boolean canGoForward() {
        return webView.canGoForward();
    }

    /**
     * Edge bounds depend on width, so they are zeroed to be recomputed on the next touch.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        leftEdge = 0;
        rightEdge = 0;
    }

    /**
     * True once the current gesture has been judged a horizontal swipe. It is reset on down, up
     * and cancel.
     */
    private boolean isSwiping;

    /**
     * A touch starting more than 30 dp from both side edges disables pull-to-refresh until up or
     * cancel. For example, width 1080 at density 3 gives edges 90 and 990, so a touch at x=500
     * disables it and x=50 keeps it. Multi-touch and horizontal moves return false so the web view
     * keeps the events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downX = event.getX();
                isSwiping = false;
                if (leftEdge <= 0) {
                    leftEdge = DensityUtils.dpToPx(30.0f);
                }
                if (rightEdge <= 0) {
                    rightEdge = getWidth() - leftEdge;
                }
                if (downX > leftEdge && downX < rightEdge) {
                    setEnabled(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    return false;
                } else if (isSwiping) {
                    return false;
                } else {
                    float dy = event.getY();
                    float dx = event.getX();

                    float distanceX = Math.abs(dx - downX);
                    float distanceY = Math.abs(dy - downY);
                    if (distanceX > touchSlop && distanceX > distanceY) {
                        isSwiping = true;
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isSwiping = false;
                setEnabled(AppSettings.isPagePullReload());
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * With volume scrolling on, the volume keys fling by a 1500 dp velocity, negative for up, and
     * the key is consumed. Otherwise false is returned so the system handles volume.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (getVisibility() != View.VISIBLE) {
            return false;
        }
        int distance = 0;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (AppSettings.isPageVolumeScroll()) {
                    distance = DensityUtils.dpToPx(500 * 3);
                    distance = -distance;
                } else {
                    return false;
                }
                flingWebView(0, distance);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (AppSettings.isPageVolumeScroll()) {
                    distance = DensityUtils.dpToPx(500 * 3);
                } else {
                    return false;
                }
                flingWebView(0, distance);
                return true;
            default:
                return false;
        }
    }


    public void goForward() {
        webView.goForward();
    }


    /**
     * Reload failures are swallowed, so listeners may call this freely.
     */
    public void reload() {
        try {
            webView.reload();
        } catch (Throwable e) {
        }
    }


    public boolean hasFullscreenView() {
        return webView.isAtStart();
    }


    public boolean hasVideoView() {
        return webView.isAtEnd();
    }


    public void setAdMarkJsListener(AdMarkJsObject.AdMarkListener listener) {
        this.adMarkListener = listener;
    }


    public void setDownloadListener(DownloadListener downloadListener) {
        webView.setDownloadListener(downloadListener);

    }


    /**
     * A light tint is replaced by the theme accent for the spinner colors. tintColor still stores
     * the requested value.
     */
    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
        setColorSchemeColors(ColorUtils.isLightColor(tintColor) ? ThemeManager.getColors().accentColor : tintColor);
    }


    /**
     * Applies only to the current inner view, so it must be set again after initWebView creates a
     * new one.
     */
    public void setWebChromeClient(WebChromeClient chromeClient) {
        webView.setWebChromeClient(chromeClient);
    }


    public void setWebVideoListener(WebVideoListener listener) {
        this.videoListener = listener;
    }


    /**
     * Like the chrome client, it is lost when initWebView replaces the inner view.
     */
    public void setWebViewClient(WebViewClient webViewClient) {
        webView.setWebViewClient(webViewClient);
    }


    public void setXWebViewListener(WebContextMenu xWebViewListener) {
        this.xWebViewListener = xWebViewListener;
    }

    /**
     * In night mode it hides the web view until onPageLoaded or ensureRendered shows it again. It
     * also forgets reported environments.
     */
    public void resetEnvState() {
        if (ThemeManager.isNightMode()) {
            ViewUtils.setInvisible(webView);
        }
        envSet.clear();
    }

    /**
     * Shows the web view if resetEnvState or night mode left it hidden.
     */
    public void ensureRendered() {
        if (!ViewUtils.isVisible(webView)) {
            ViewUtils.show(webView);
        }
    }
}
