/*
 * Shows an article in reader mode using two stacked web views. The visible main view loads an HTML
 * template, and extracted body HTML is injected into it. The hidden preload view loads the source
 * page and, through a configured script and JavaScript bridge callbacks, extracts the next page
 * ahead of time. The preloaded page waits in pendingInfo until the in-page bottom button is
 * tapped; it then becomes current and is appended to, or swapped into, the article. Reader theme
 * state is shared through AppSettings and server config, and is applied both to the page and to
 * the surrounding frame.
 */
package com.z28j.feel.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.util.Locale;

import com.app.setting.AppSettings;
import com.app.setting.SupportFragment;
import com.garralia.feel.R;
import com.pelmebex.config.ConfigManager;
import com.pelmebex.config.util.StringUtil;
import com.pelmebex.frame.ActionItem;
import com.pelmebex.frame.FrameActivity;
import com.pelmebex.frame.PageFragment;
import com.pelmebex.lifecycle.Task;
import com.pelmebex.lifecycle.TaskRunner;
import com.pelmebex.theme.ThemeColors;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.ColorUtils;
import com.z28j.mango.util.ConfigUtil;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.JsonUtil;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.mango.util.ToastUtils;
import com.z28j.feel.history.HistoryManager;
import com.z28j.feel.js.ReaderJsInterface;
import com.z28j.feel.reader.ReaderSettingsView;
import com.z28j.gson.model.ReaderConfig;
import com.z28j.gson.model.ReaderInfo;

public class ReaderFragment extends PageFragment {
    /**
     * Points at this fragment from onContentReady until dispatchResult clears it.
     */
    public static ReaderFragment instance = null;
    /**
     * Current page data. It must be set before onContentReady, because resolveTitle and renderBody
     * return early while it is null.
     */
    public ReaderInfo readerInfo;
    /**
     * Used as the template's base URL, as the first URL the preload view loads, and as the URL
     * saved to history on destroy. Each promotion replaces it with pendingUrl.
     */
    public String pageUrl;
    public ContentListener contentListener;
    /**
     * The next page extracted by the preload view. It stays null until onCustomEvent fills it, and
     * is cleared on promotion or when the bridge reports no new content.
     */
    private ReaderInfo pendingInfo;
    private String pendingUrl;
    private BrowserView mainWebView;
    private BrowserView preloadWebView;
    /**
     * Cached reader theme from config. Null means loadThemeFromConfig must look it up again.
     */
    private ReaderConfig.ReaderTheme theme;
    private boolean restoreOnLoad = false;
    private long pageStartTime = 0;
    /**
     * True until the first custom event, which is the only event that calls requestNextPage on its
     * own; later requests follow bottom-button taps.
     */
    private boolean firstLoad = true;
    private int pageIndex = 0;
    /**
     * When true, renderBody adds the next body to htmlBuffer instead of replacing it. A finished
     * preload load sets it, and a changed-content bridge report clears it.
     */
    private boolean appendMode = false;
    /**
     * All body HTML shown in the article node, kept in the encoded form that the page decodes with
     * decodeURIComponent.
     */
    private String htmlBuffer = "";
    private WebViewListener mainLoadCallback = new WebViewListener() {
        @Override
        public void onProgress(int newProgress) {
            super.onProgress(newProgress);
        }

        @Override
        public void onPageStarted(String url, Bitmap favicon, String userAgent) {
            super.onPageStarted(url, favicon, userAgent);
        }

        // The template has finished loading at this point, so the article node exists and the
        // buffered body can be written into it.
        @Override
        public void onPageFinished(String url, String ua) {
            super.onPageFinished(url, ua);
            // 启用返回
            setGoBackVisible(true);
            // 显示内容
            renderBody();
        }

        @Override
        public void onDownloadRequested(String url, String filename) {
            super.onDownloadRequested(url, filename);
        }

        @Override
        public void onReceivedTitle(String title) {
            super.onReceivedTitle(title);
            if (restoreOnLoad) {
                setTitleText(title);
            }
        }

        @Override
        public void onRedirect(String url) {
            super.onRedirect(url);
        }

        // A user action in the main view is reported to contentListener as loaded content, when a
        // listener is set.
        @Override
        public void onUserAction(String eventTitle) {
            super.onUserAction(eventTitle);
            if (contentListener != null) {
                contentListener.onContentLoaded();
            }
        }
    };

    /**
     * 应用自定义主题
     *
     * @param readerTheme 主题
     */
    private void applyTheme(ReaderConfig.ReaderTheme readerTheme) {
        // Removes the stored theme class in the page and adds the new one. It then saves the new
        // name and clears the cached theme, so refreshColors re-reads it from config. Example:
        // stored sepia and new dark run
        // document.body.classList.remove('sepia');document.body.classList.add('dark');.
        String oldTheme = AppSettings.readerThemeModel.getValue();
        if (StringUtil.isEmpty(oldTheme)) {
            oldTheme = "xxxxxxx";
        }
        // 先删除旧主题
        StringBuilder script = new StringBuilder()
                .append("document.body.classList.remove('")
                .append(oldTheme)
                .append("');");
        // 再添加新主题
        script.append("document.body.classList.add('")
                .append(readerTheme.theme)
                .append("');");
        mainWebView.getWebView().evaluateJs(script.toString());
        AppSettings.readerThemeModel.setValue(readerTheme.theme);
        // 立即刷新主题颜色
        theme = null;
        // Runs after the new name is saved, so getThemeColor resolves the new theme's background
        // color.
        refreshColors();
    }

    private WebViewListener preloadCallback = new WebViewListener() {
        @Override
        public void onDownloadRequested(String url, String filename) {
            super.onDownloadRequested(url, filename);
        }

        @Override
        public void onCustomEvent(String customFunction) {
            super.onCustomEvent(customFunction);
            // Each custom event carries the extracted page as JSON. It becomes pending together
            // with the preload view's current URL, replacing any earlier pending page.
            pendingInfo = JsonUtil.fromJson(customFunction, ReaderInfo.class);
            pendingUrl = preloadWebView.getUrl();
            if (firstLoad) {
                requestNextPage();
            }
            firstLoad = false;
            updateBottomButton();
        }
    };
    /**
     * True while the bottom button shows next-page HTML. The bridge click handler promotes a page
     * only when it is set.
     */
    private boolean hasNextButton = false;

    private void loadTemplate(String template) {
        // Fills the $THEME$ placeholder in the template: night in night mode, otherwise the stored
        // reader theme.
        String nightTheme = ThemeManager.isNightMode() ? "night" : AppSettings.readerThemeModel.getValue("");
        template = template.replace("$THEME$", nightTheme);
        // pageUrl serves as both the base URL and the history URL, so relative references in the
        // template resolve against the article's address.
        mainWebView.getWebView().getWebView().loadDataWithBaseURL(pageUrl, template, "text/html", "UTF-8", pageUrl);
    }

    /**
     * In day mode, puts the reader background color into the theme colors from ThemeManager and
     * applies them to the hosting activity and to this fragment. Night mode returns early and
     * leaves the app colors untouched.
     */
    private void refreshColors() {
        if (ThemeManager.isNightMode()) {
            return;
        }
        int color = getThemeColor();
        ThemeColors clone = ThemeManager.getColors();
        clone.setCurrentColor(color);
        // 重新应用主题
        FrameActivity pa = getPageActivity();
        if (pa != null) {
            pa.applyTheme(clone);
        }
        // Resolves to the ThemeColors overload of applyTheme, not the ReaderTheme one, so no page
        // script runs here.
        applyTheme(clone);
    }

    private void loadThemeFromConfig() {
        if (theme != null) {
            return;
        }
        // Looks the stored theme name up among the config themes. Without a stored name or a
        // config, theme stays null and getThemeColor falls back to white.
        String themeValue = AppSettings.readerThemeModel.getValue();
        if (themeValue != null) {
            ReaderConfig readerConfigFromServer = ConfigUtil.getObject("root/year_update/reader_config", ReaderConfig.class);
            if (readerConfigFromServer == null) {
                return;
            }
            // There is no break, so if several entries share the name, the last one wins.
            for (ReaderConfig.ReaderTheme options : readerConfigFromServer.themes) {
                if (StringUtil.isEqual(themeValue, options.theme)) {
                    theme = options;
                }
            }
        }
    }

    /**
     * Writes htmlBuffer into the article_page element and then refreshes the bottom button. The
     * buffer becomes a script string through toJsStringLiteral and is decoded in the page by
     * decodeURIComponent. Example: with appendMode false and body B, the buffer is B plus the
     * encoded separator; a later append adds the next body and another separator.
     */
    private void renderBody() {
        if (readerInfo == null) {
            return;
        }

        if (readerInfo.bodyHTML != null) {
            if (appendMode) {
                htmlBuffer += readerInfo.bodyHTML;
            } else {
                htmlBuffer = readerInfo.bodyHTML;
            }
            htmlBuffer += "%3Chr%3E";
            String sbv2 = "var bt_article_page_node = document.getElementById('article_page');";
            StringBuilder sbv2b = new StringBuilder(sbv2);
            sbv2b.append("bt_article_page_node.innerHTML = decodeURIComponent(");
            sbv2b.append(toJsStringLiteral(htmlBuffer));
            sbv2b.append(");");
            mainWebView.getWebView().getWebView().evaluateScript(sbv2b.toString());
        }
        // Runs even when bodyHTML is null, so the button still reflects the pending page.
        updateBottomButton();
    }

    /**
     * Called both when the preload view finishes a page and when the bridge reports changed
     * content.
     */
    private void resetPreloadView() {
        // 复位
        preloadWebView.getWebView().autoScrollContent(false, false);
    }

    /**
     * Shows the preload view's current title and runs the configured next-page script in that
     * view. Without a configured script nothing happens, and no further page is requested.
     */
    private void requestNextPage() {
        String script = ConfigManager.getInstance().getValue("root/half_year_update/reader_next_js");
        // 设置当前页标题
        if (script != null) {
            // 加载新页面
            String nextPageTitle = preloadWebView.getTitle();
            setTitleText(nextPageTitle);
            preloadWebView.getWebView().evaluateJs(script);
        }
    }

    /**
     * Shows the current page's next-page button HTML only when that HTML and a non-empty pending
     * body both exist; otherwise it shows a fixed footer. hasNextButton records which of the two
     * is on screen.
     */
    private void updateBottomButton() {
        // 有下一页
        if (readerInfo != null && !StringUtil.isEmpty(readerInfo.nextPageButtonHtml) && pendingInfo != null && !StringUtil.isEmpty(pendingInfo.bodyHTML)) {
            hasNextButton = true;
            String script = "document.getElementById('article_bottom_button').innerHTML = decodeURIComponent(" + toJsStringLiteral(readerInfo.nextPageButtonHtml) + ");";
            mainWebView.getWebView().evaluateJs(script);
        } else {
            hasNextButton = false;
            String footbtn = "By " + ResourceUtil.getString2(R.string.hl);
            String script = "document.getElementById('article_bottom_button').innerHTML = '" + footbtn + "';";
            mainWebView.getWebView().evaluateJs(script);
        }
    }

    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c == '\\' || c == '\'' || c == '<' || c == '>' || c < 0x20
                    || c == '\u2028' || c == '\u2029') {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
        return sb.toString();
    }

    /**
     * Makes the pending page current and clears the pending slot before rendering, so
     * updateBottomButton inside renderBody shows the footer until another page arrives. An empty
     * pending body leaves everything unchanged.
     */
    private void promotePendingPage() {
        if (pendingInfo == null || StringUtil.isEmpty(pendingInfo.bodyHTML)) {
            return;
        }
        // 更新
        readerInfo = pendingInfo;
        pageUrl = pendingUrl;
        pendingInfo = null;
        pendingUrl = null;
        renderBody();
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Main view: input-locked and disabled, with zoom off and the saved minimum font size. It
        // shows the template and receives injected content.
        mainWebView = new BrowserView(getSafeActivity());
        mainWebView.setHistoryEnable(false);
        mainWebView.setActivity(getSafeActivity());
        mainWebView.stateController.addListener(mainLoadCallback);
        mainWebView.newTab();
        mainWebView.forceAdBlock();
        mainWebView.inputLocked = true;
        mainWebView.getWebView().setEnabled(false);
        // 阅读页跳过通用管控
        mainWebView.getWebView().bypassSettings = true;
        // 阅读器页面强制刷新
        mainWebView.pendingRefresh = true;
        mainWebView.fullscreenMode = true;
        mainWebView.getWebView().getSettings().setSupportZoom(false);
        mainWebView.getWebView().getSettings().setBuiltInZoomControls(false);
        mainWebView.getWebView().getSettings().setDisplayZoomControls(false);
        mainWebView.getWebView().getSettings().setMinimumFontSize(AppSettings.readerFontSizeModel.getValue());
        mainWebView.getWebView().getSettings().setJavaScriptEnabled(true);
        mainWebView.getWebView().getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        mainWebView.getWebView().getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mainWebView.getWebView().setWebViewClient(new WebViewClientImpl(mainWebView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // On API 21 and above, the request form delegates to the URL form; below that,
                // every load is refused.
                if (Build.VERSION.SDK_INT >= 21) {
                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                }
                return true;
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                SingleWebFragment browserPage = new SingleWebFragment();
                browserPage.setUrl(url);
                browserPage.setUseWebTitle(true);
                pushPage(browserPage);
                return true;
            }
        });

        // Bridge for the main view's bottom button, registered as SQReader. @JavascriptInterface
        // methods are called on a WebView background thread, so the work goes through TaskRunner
        // with an empty background step and is done in onResult.
        mainWebView.getWebView().getWebView().addJavascriptInterface(new ReaderJsInterface() {
            @Override
            @JavascriptInterface
            public void onBottomButtonClick() {
                TaskRunner.execute(getRequestManager(), new Task() {
                    @Override
                    public Object doInBackground() {
                        return null;
                    }

                    @Override
                    public void onResult(Object result) {
                        super.onResult(result);
                        // Rechecks the pending page and hasNextButton at run time, because the
                        // pending page may have been dropped after the button was drawn.
                        if (pendingInfo != null && !StringUtil.isEmpty(pendingInfo.bodyHTML) && hasNextButton) {
                            promotePendingPage();
                            requestNextPage();
                        }
                    }
                });
            }
        }, "SQReader");

        // Preload view: set up like the main view but with image loading off. Its pages are read
        // for their extracted content rather than shown.
        preloadWebView = new BrowserView(getSafeActivity());
        preloadWebView.setHistoryEnable(false);
        preloadWebView.setActivity(getSafeActivity());
        preloadWebView.stateController.addListener(preloadCallback);
        preloadWebView.newTab();
        preloadWebView.forceAdBlock();
        preloadWebView.inputLocked = true;
        preloadWebView.getWebView().setEnabled(false);
        // 阅读页跳过通用管控
        preloadWebView.getWebView().bypassSettings = true;
        // 阅读器页面强制刷新
        preloadWebView.pendingRefresh = true;
        preloadWebView.fullscreenMode = true;
        preloadWebView.getWebView().getSettings().setLoadsImagesAutomatically(false);
        preloadWebView.getWebView().getSettings().setSupportZoom(false);
        preloadWebView.getWebView().getSettings().setBuiltInZoomControls(false);
        preloadWebView.getWebView().getSettings().setDisplayZoomControls(false);
        preloadWebView.getWebView().getSettings().setJavaScriptEnabled(true);
        preloadWebView.getWebView().getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        preloadWebView.getWebView().getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        preloadWebView.getWebView().setWebViewClient(new WebViewClientImpl(preloadWebView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A finished load in the preload view turns on append mode, so the next promoted
                // body is added after the current text.
                super.onPageFinished(view, url);
                ToastUtils.logDebug("下一页加载完成" + (System.currentTimeMillis() - pageStartTime) + "ms");
                appendMode = true;
                resetPreloadView();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Records the start time for the debug timing logged on finish, and shows a
                // loading text in the main view's bottom button.
                pageStartTime = System.currentTimeMillis();
                ToastUtils.logDebug("下一页开始加载");
                mainWebView.getWebView().evaluateJs("document.getElementById('article_bottom_button').innerHTML = '加载中...';");
                super.onPageStarted(view, url, favicon);
            }
        });
        preloadWebView.getWebView().getWebView().addJavascriptInterface(new ReaderJsInterface() {
            @Override
            @JavascriptInterface
            public void onNextPageLoaded(final boolean delay) {
                TaskRunner.execute(getRequestManager(), new Task() {
                    @Override
                    public Object doInBackground() {
                        return null;
                    }

                    @Override
                    public void onResult(Object result) {
                        super.onResult(result);
                        if (delay) {
                            ToastUtils.logDebug("内容已变化");
                            appendMode = false;
                            resetPreloadView();
                        } else {
                            ToastUtils.logDebug("超时无新内容");
                            // 超时无更新，只能放弃
                            pendingInfo = null;
                            pendingUrl = null;
                            updateBottomButton();
                        }
                    }
                });
            }
        }, "SQReader");
        // RelativeLayout draws later children on top, so the main view covers the preload view
        // while both fill the container.
        RelativeLayout container2 = new RelativeLayout(getSafeActivity());
        container2.addView(preloadWebView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        container2.addView(mainWebView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Applies the reader colors once before the view is returned; onPageShown repeats this.
        refreshColors();
        return container2;
    }

    @Override
    protected String getPageName() {
        return "ReaderWebFragment";
    }

    @Override
    public void applyTheme(ThemeColors theme) {
        super.applyTheme(theme);
        // Only a resolved reader theme paints the root view and the inner WebView background. Each
        // level is null-checked, so this is harmless before the views exist.
        if (this.theme != null) {
            int color = ColorUtils.parseColor(this.theme.bgColor);
            if (getRootView() != null) {
                getRootView().setBackgroundColor(color);
            }
            if (mainWebView != null) {
                RefreshWebView container = mainWebView.getWebView();
                if (container != null) {
                    WebView webview = container.getWebView();
                    if (webview != null) {
                        webview.setBackgroundColor(color);
                    }
                }
            }
        }
    }

    @Override
    public void onContentReady() {
        // Publishes this fragment as instance, adds the panel toggle button, loads the template
        // into the main view and starts the preload view on pageUrl.
        instance = this;
        // 设置右上角按钮
        ActionItem goBackItem = new ActionItem(R.string.ku, DensityUtils.dpToPx(11.5f), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPanelShown()) {
                    hidePanel();
                } else {
                    showPanel();
                }
            }
        });
        setRightButton(goBackItem);
        // 显示ActionBar
        setActionBarAnimated(true, 800);
        resolveTitle();
        preloadWebView.loadUrl(pageUrl);
    }

    @Override
    public void dispatchResult() {
        instance = null;
        super.dispatchResult();
    }

    /**
     * Loads the reader template from config. A value from the first lookup is used at once;
     * otherwise the same key is read with true inside a background task, and a non-null result is
     * loaded.
     */
    public void resolveTitle() {
        if (readerInfo == null) {
            return;
        }
        String cache = ConfigUtil.getString("root/half_year_update/delay_reader_page", false);
        if (cache != null) {
            loadTemplate(cache);
        } else {
            TaskRunner.execute(requestManager, new Task() {
                @Override
                public Object doInBackground() {
                    return ConfigUtil.getString("root/half_year_update/delay_reader_page", true);
                }

                @Override
                public void onResult(Object result) {
                    super.onResult(result);
                    if (result == null) {
                        return;
                    }
                    String p = (String) result;
                    loadTemplate(p);
                }
            });
        }
    }

    @Override
    protected View createPanelView() {
        ReaderSettingsView rsv = new ReaderSettingsView(getSafeActivity());
        // Panel changes take effect at once. Font size updates the main view's minimum font size
        // and is saved. A theme that needs support is applied only from the callback passed to
        // promptSupport.
        rsv.listener = new ReaderSettingsView.OnSettingChangeListener() {
            @Override
            public void onFontSizeSelected(int fontSizeSp) {
                // 更新WebView的最小字体大小
                mainWebView.getWebView().getSettings().setMinimumFontSize(fontSizeSp);
                AppSettings.readerFontSizeModel.setValue(fontSizeSp);
            }

            @Override
            public void onThemeSelected(final ReaderConfig.ReaderTheme readerTheme) {
                if (readerTheme.needSP) {
                    SupportFragment.promptSupport(ReaderFragment.this, "reader_theme", ResourceUtil.getString2(R.string.a8), new Runnable() {
                        @Override
                        public void run() {
                            applyTheme(readerTheme);
                        }
                    });
                } else {
                    applyTheme(readerTheme);
                }
            }
        };
        return rsv;
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        // Re-applies the reader colors each time the page is shown.
        refreshColors();
    }

    @Override
    public int getThemeColor() {
        // Day mode uses the config theme's bgColor, or opaque white (0xffffffff) when no theme
        // matches; night mode defers to the base page.
        if (!ThemeManager.isNightMode()) {
            loadThemeFromConfig();
            if (theme != null) {
                return ColorUtils.parseColor(theme.bgColor);
            } else {
                return 0xffffffff;
            }
        } else {
            return super.getThemeColor();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners are removed before the views are destroyed, so their callbacks no longer reach
        // this fragment.
        mainWebView.stateController.removeListener(mainLoadCallback);
        preloadWebView.stateController.removeListener(preloadCallback);

        if (!AppSettings.isNoFootprint()) {
            // URL, title and tint are read now because the history write runs later in a task,
            // after both views are destroyed. Nothing is saved in no-footprint mode.
            final String url = this.pageUrl;
            final String finalTitle = getTitle2();
            final int tintColor = preloadWebView.getTintColor();
            TaskRunner.execute(new Task() {
                @Override
                public Object doInBackground() {
                    HistoryManager.getInstance().saveOrUpdate(url, finalTitle, false, tintColor, 2);
                    return null;
                }

                @Override
                public void onResult(Object result) {
                }
            });
        }
        mainWebView.destroy();
        preloadWebView.destroy();
    }

    /**
     * 阅读器内容监听
     */
    public interface ContentListener {

        /**
         * Called when the main view reports a user action.
         */
        public void onContentLoaded();

    }
}
