/*
 * A page fragment that shows a single web page, either a URL or an HTML string, in a BrowserView
 * with history off, ad blocking forced and input locked. The constructor builds a WebViewListener,
 * which createContentView registers with the browser's state controller and onDestroy unregisters.
 * That listener animates the action bar on page start, shows the back button on finish, copies
 * page titles when useWebTitle is set, and opens the system file chooser. onContentReady reads the
 * URL, title and flags from the saved arguments, loads the content, and can add a find-in-page
 * button that swaps the action bar for a search bar.
 */
package com.z28j.feel.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.garralia.feel.R;
import com.pelmebex.config.util.StringUtil;
import com.pelmebex.frame.ActionItem;
import com.pelmebex.frame.PageFragment;
import com.pelmebex.theme.ThemeColors;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.AppUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.views.FindInPageView;

public class SingleWebFragment extends PageFragment {

    /**
     * Null until createContentView runs. While it is null, setUrl and loadHtml only store their
     * input.
     */
    protected BrowserView browser; // webview

    private FindInPageView findView;
    private ActionItem findMenuItem;
    private WebViewListener listener;
    private String url;
    private String html;
    private String baseUrl;

    /**
     * When true, each title the page reports replaces the action bar title, including one set from
     * the "title" argument.
     */
    private boolean useWebTitle = true;
    private ValueCallback<Uri> fileCallback = null; // 兼容
    /**
     * Holds the pending chooser callback between onShowFileChooser and onActivityResult with
     * request code 258, and is cleared once answered.
     */
    private ValueCallback<Uri[]> fileCallbackArray = null;
    /**
     * Tag under which the find bar is added to and removed from the action bar.
     */
    private final String tag2 = "SingleWebFragment";
    public boolean showFindInPage = false;

    @Override
    public View createContentView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        browser = new BrowserView(getSafeActivity());
        browser.setHistoryEnable(false);
        browser.setActivity(getSafeActivity());
        // listener is already built by the constructor, so it is not null here.
        browser.stateController.addListener(listener);
        browser.newTab();
        browser.forceAdBlock();
        browser.inputLocked = true; // 限制输入
        return browser;
    }

    @Override
    protected String getPageName() {
        return "SingleWebFragment";
    }

    @Override
    public void applyTheme(ThemeColors theme) {
        super.applyTheme(theme);
        if (findView != null) {
            findView.applyTheme(theme);
        }
    }

    public void setUrl(String url) {
        this.url = url;
        // A null URL is stored, but nothing loads.
        if (this.url == null) {
            return;
        }

        // Placeholders in the URL are replaced; a null result keeps the URL as given.
        String newUrl = AppUtils.replacePlaceholders(this.url);
        if (newUrl != null) {
            this.url = newUrl;
        }

        // Before the content view exists, the URL is only stored. onContentReady later calls
        // setUrl again with it, so the load is deferred rather than lost.
        if (!TextUtils.isEmpty(this.url) && browser != null) {
            this.browser.loadUrl(this.url);
        }
    }

    /**
     * Loads the given HTML, relative to baseUrl when one is given.
     */
    public void loadHtml(String html, String baseUrl) {
        this.html = html;
        this.baseUrl = baseUrl;
        if (StringUtil.isEmpty(this.html)) {
            return;
        }

        // If any layer of the wrapped WebView is missing, the content view is not ready yet, and
        // the HTML stays stored for onContentReady to load.
        if (null == browser
                || null == browser.getWebView()
                || null == browser.getWebView().getWebView()) {
            return;
        }

        browser.getWebView().getSettings().setDefaultTextEncodingName("UTF-8");

        // With no baseUrl, the data loads against about:blank and relative links have nothing to
        // resolve against.
        // Otherwise baseUrl serves as both the base and the history URL.
        if (StringUtil.isEmpty(this.baseUrl)) {
            browser.getWebView().getWebView().loadDataWithBaseURL(null, this.html, "text/html; charset=UTF-8", "UTF-8", null);
        } else {
            browser.getWebView().getWebView().loadDataWithBaseURL(this.baseUrl, this.html, "text/html; charset=UTF-8", "UTF-8", this.baseUrl);
        }
    }

    public void setUseWebTitle(boolean use) {
        useWebTitle = use;
    }

    @Override
    public boolean onKeyEvent(int keycode, KeyEvent event) {
        // Back moves through the page's history first. Only when no history is left does the key
        // go to the base fragment.
        if (keycode == KeyEvent.KEYCODE_BACK && browser != null && browser.canGoBack()) {
            browser.goBack();
            return true;
        }
        return super.onKeyEvent(keycode, event);
    }

    @Override
    public void onContentReady() {
        // 获取Bundle中的url
        final Bundle arg = getSavedArgs();
        // Argument values override fields set earlier through setters. A missing "url" key keeps
        // the stored URL, and the two flags default to their current values.
        if (null != arg) {
            String urlGot = arg.getString("url");
            if (urlGot != null) {
                url = urlGot;
            }
            final String title = arg.getString("title");
            if (title != null) {
                setTitleText(title);
            }
            useWebTitle = arg.getBoolean("useWebTitle", useWebTitle);
            showFindInPage = arg.getBoolean("showFindInPage", showFindInPage);
        }

        // Both loads are attempted. When a URL and HTML are both set, the HTML load is issued
        // after the URL load.
        setUrl(url);
        loadHtml(html, baseUrl);

        if (showFindInPage) {
            findMenuItem = new ActionItem(R.string.l2,
                    new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The WebView is looked up at click time. The search callbacks created below
                    // capture this instance, and because findView is built only once they keep
                    // using it on later clicks.
                    final WebView webView = browser.getWebView().getWebView();
                    if (webView == null) {
                        return;
                    }

                    if (findView == null) {
                        findView = new FindInPageView(getSafeActivity());
                        findView.applyTheme(ThemeManager.getColors());
                        findView.setListener(new FindInPageView.FindInPageListener() {

                            @Override
                            public void onNext() {
                                webView.findNext(true);
                            }

                            @SuppressLint("NewApi")
                            @Override
                            public void onFindText(String input) {
                                // An empty query clears the highlighting. Otherwise the
                                // asynchronous search is used on API 16 and up, with results
                                // arriving through the FindListener set when the bar opens.
                                if (StringUtil.isEmpty(input)) {
                                    webView.clearMatches();
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    webView.findAllAsync(input);
                                } else {
                                    webView.findAll(input);
                                }
                            }

                            @Override
                            public void onPrevious() {
                                webView.findNext(false);
                            }

                            @SuppressLint("NewApi")
                            @Override
                            public void onClose() {
                                // Undoes what the click handler did: detaches the result listener,
                                // clears highlights, hides and removes the find bar, and brings
                                // back the back button, the title and the find button.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    webView.setFindListener(null);
                                }
                                webView.clearMatches();
                                findView.onHide();
                                removeHiddenItem(tag2);

                                getPageActionBar().setGoBackBtnHidden(false);
                                getPageActionBar().setTitleHide(false);
                                setRightButton(findMenuItem);
                            }
                        });
                    }

                    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    // The find bar fills the action bar, and the back button, title and right
                    // button are hidden so that it is the only thing shown.
                    addActionBarItem(tag2, findView, params);

                    getPageActionBar().setGoBackBtnHidden(true);
                    getPageActionBar().setTitleHide(true);
                    setRightButton(null);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        webView.setFindListener(new WebView.FindListener() {

                            @Override
                            public void onFindResultReceived(int activeIndex,
                                    int matchesFound, boolean done) {
                                // Passes the active match index, the total match count and whether
                                // the search has finished to the find bar.
                                findView.updateResult(activeIndex, matchesFound, done);
                            }
                        });
                    }
                    findView.onShow();
                }
            });
            // The button appears only when showFindInPage is set, either from the arguments or
            // through the public field.
            setRightButton(findMenuItem);
        }
    }

    public SingleWebFragment() {
        listener = new WebViewListener() {

            @Override
            public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams params) {
                // Below API 21 the request is ignored, and the callback is never given a value
                // here.
                if (Build.VERSION.SDK_INT >= 21) {
                    fileCallbackArray = filePathCallback;
                    try {
                        // The callback is stored before the launch so onActivityResult can answer
                        // it. If createIntent or the launch throws, a toast is shown instead.
                        Intent intent = params.createIntent();
                        startActivityForResult(intent, 258);
                    } catch (Throwable t) {
                        ToastUtils.showToastRes(R.string.mx);
                    }
                }
            }

            @Override
            public void onProgress(int newProgress) {
                super.onProgress(newProgress);
            }

            @Override
            public void onDownloadRequested(String url, String suggestedFilename) {
                super.onDownloadRequested(url, suggestedFilename);
            }

            @Override
            public void onPageStarted(String url, Bitmap favicon,
                    String userAgent) {
                super.onPageStarted(url, favicon, userAgent);

                // Animates the action bar over 800 ms each time a page starts loading.
                setActionBarAnimated(true, 800L);
            }

            @Override
            public void onPageFinished(String url, String title) {
                super.onPageFinished(url, title);
                setGoBackVisible(true);
            }

            @Override
            public void onReceivedTitle(String title) {
                super.onReceivedTitle(title);
                if (useWebTitle) {
                    setTitleText(title);
                }
            }

        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 258) {
            if (Build.VERSION.SDK_INT >= 21) { // Android 5.0以上
                if (fileCallbackArray != null) {
                    // parseResult turns the chooser result into a Uri array. The field is then
                    // cleared so that the callback is answered only once.
                    fileCallbackArray.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                    fileCallbackArray = null;
                }
            }
        } else if (requestCode == 257 && requestCode == 1) {
            if (fileCallback == null) {
                return;
            }
            Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
            fileCallback.onReceiveValue(result);
            fileCallback = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (browser != null) {
            if (browser.stateController != null) {
                // The listener is removed first, so the state controller no longer holds this
                // fragment's listener when the browser is destroyed.
                browser.stateController.removeListener(listener);
            }
            browser.destroy();
        }
    }
}
