/*
 * Handles WebView events for one BrowserView tab. It filters subresource requests through plugin,
 * ad-block and rule checks, and sends link clicks to in-app handlers. It also records visited
 * history and the per-page network log, and shows dialogs for form resubmission, HTTP auth and SSL
 * errors. Both shouldInterceptRequest overloads go through interceptUri, and both
 * shouldOverrideUrlLoading overloads end in the String one, so each decision is made in one place.
 * onPageStarted clears the tab's NetLog, which interceptUri then fills, so the log only covers the
 * current navigation.
 */
package com.z28j.feel.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garralia.feel.HomeActivity;
import com.garralia.feel.R;
import com.pelmebex.lifecycle.Task;
import com.pelmebex.lifecycle.TaskRunner;
import com.pelmebex.theme.ThemeManager;
import com.pelmebex.view.dialog.AlertDialog;
import com.meltera.adblock.AdBlockManager;
import com.meltera.adblock.AdBlockRules;
import com.z28j.feel.history.HistoryManager;
import com.z28j.feel.netlog.NetLog;
import com.z28j.feel.plugin.PluginManager;
import com.z28j.helper.UrlRouter;
import com.z28j.mango.util.AppState;
import com.z28j.mango.util.AppUtils;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.LogUtil;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.UrlUtils;
import com.app.setting.AppSettings;

/**
 * web 网页 页面控制
 ****/
public class WebViewClientImpl extends WebViewClient {
    private static final String TAG = "o";

    /**
     * The owning tab. Most callbacks read or change its state, and several use it without a null
     * check.
     */
    BrowserView tab;
    /**
     * Holds the latest scale reported by onScaleChanged. It starts at 1.0 and is written nowhere
     * else in this class.
     */
    private float zoomScale = 1.0f;

    private String lastUrl = null;

    public WebViewClientImpl(BrowserView BrowserView) {
        this.tab = BrowserView;
    }

    /**
     * Returns a response that replaces the request, or null so WebView fetches it normally. A
     * plugin response comes first, but only while the tab has no pendingRefresh. Next, a URI that
     * AdBlockRules.isUriAllowed reports true for is counted on the tab's web view and blocked. So
     * is one that AdBlockManager.shouldBlock flags. Only URIs that pass every check are added to
     * the NetLog.
     */
    private WebResourceResponse interceptUri(Uri uri) {
        if (null != tab && !tab.pendingRefresh) {
            WebResourceResponse tempResponse = PluginManager.getInstance().interceptRequest(uri);
            if (tempResponse != null) {
                return tempResponse;
            }
        }

        boolean isAllow = AdBlockRules.getInstance().isUriAllowed(uri);
        if (tab != null && isAllow) {
            RefreshWebView refreshWebView = tab.getWebView();

            if (refreshWebView != null) {
                refreshWebView.countSkynetBlock(uri);
            }
        }

        boolean isAd = AdBlockManager.getInstance().shouldBlock(uri);
        if (isAd || isAllow) {
            // A response with null mime type, encoding and data stream gives the page an empty
            // body in place of the real resource.
            return new WebResourceResponse(null, null, null);
        }

        if (tab != null) {
            NetLog netLog = tab.getNetLoger();
            if (netLog != null) {
                netLog.addUrl(uri.toString());
            }
        }
        return null;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, final String url, boolean isReload) {
        // With the no-footprint setting on, this returns before super and before interruptLoading,
        // so neither runs.
        if (AppSettings.isNoFootprint()) {
            return;
        }

        super.doUpdateVisitedHistory(view, url, isReload);
        // Reloads are not saved again, so only new entries in the back stack reach HistoryManager.
        if (!isReload) {
            // Title and tint are read here, on the callback thread, and captured as finals, so the
            // background task only uses copied values.
            final String title = view.getTitle();
            final int tintColor = tab.getTintColor();
            if (tab.getHistoryEnable()) {
                // The save runs on TaskRunner's background path. onResult is empty because nothing
                // on screen depends on the write.
                TaskRunner.execute(new Task<Object>() {
                    @Override
                    public Object doInBackground() {
                        HistoryManager.getInstance().saveOrUpdate(url, title, false, tintColor, 0);
                        return null;
                    }

                    @Override
                    public void onResult(Object object) {
                    }
                });
            }
        }

        // Runs after the history step, whether or not the visit was saved.
        if (tab != null) tab.interruptLoading();
    }

    @Override
    public void onFormResubmission(WebView view, final Message dontResend, final Message resend) {
        // If there is no current activity, neither Message is sent.
        Activity activity = AppState.getActivity();
        if (activity == null) {
            return;
        }

        final AlertDialog dialog = new AlertDialog(activity);
        dialog.setTitleText(ResourceUtil.getString2(R.string.f6));
        dialog.setContent(ResourceUtil.getString2(R.string.on));
        // Each button sends exactly one of the two Messages and then closes the dialog. The
        // WebView is told the choice only through these clicks.
        dialog.setRightButton(ResourceUtil.getString2(R.string.mw), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resend.sendToTarget();
                dialog.dismiss();
            }
        });
        dialog.setLeftButton(ResourceUtil.getString2(R.string.ig), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dontResend.sendToTarget();
                dialog.dismiss();
            }
        });
        // Outside touches and back are both disabled, so the dialog can only close through a
        // button and a Message is always delivered.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelOnBack(false);
        dialog.show();
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        LogUtil.logInfo("WebLoadProgress", "onPageFinished " + url + " " + System.currentTimeMillis());
        // The host of every finished page is passed to AdBlockRules, as it also is on page start
        // and on navigations that WebView loads itself.
        AdBlockRules.getInstance().addHost(url);

        // Measures how long the cookie sync takes and logs it in milliseconds.
        long timeStamp = System.currentTimeMillis();
        CookieSyncManager.getInstance().sync();

        timeStamp = System.currentTimeMillis() - timeStamp;
        LogUtil.logDebug(TAG, "CookieSync cost : %d ms", timeStamp);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        // Returns early for javascript: URLs, so they do not reset the tab's state, log or web
        // view.
        if (url.startsWith("javascript:")) {
            return;
        }

        AdBlockRules.getInstance().addHost(url);

        // The tab is marked active first, then the state controller and then the tab itself are
        // told the new URL.
        tab.active = true;
        tab.stateController.onPageStarted(url, favicon, webView.getTitle());
        tab.onPageStarted(url);
        if (null != tab) {
            NetLog netLog = tab.getNetLoger();
            if (null != netLog) {
                // Clears the NetLog so that interceptUri only records requests made by this page.
                netLog.clear();
            }
            RefreshWebView refreshWebView = tab.getWebView();
            if (null != refreshWebView) {
                refreshWebView.onNavigationReset(url);
            }
        }

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // This is the reverse of onPageStarted: the tab becomes inactive, the state controller
        // gets the error, and the tab is re-initialised before the default handling runs.
        tab.active = false;
        tab.stateController.onReceivedError(errorCode, description, failingUrl);
        tab.onInit();

        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
        // Without an activity there is no dialog, and the request goes to the default
        // WebViewClient handling.
        Activity activity = AppState.getActivity();
        if (activity == null) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
            return;
        }

        final AlertDialog dialog = new AlertDialog(activity);
        dialog.setTitleText(ResourceUtil.getString2(R.string.ft));

        // A vertical layout holds the username field and, below it, the password field. Both use
        // 15dp side padding, 7dp vertical padding and theme colours. The password field also has a
        // 10dp top margin.
        LinearLayout customView = new LinearLayout(activity);
        customView.setOrientation(LinearLayout.VERTICAL);

        int px15 = DensityUtils.dpToPx(15);
        int px7 = DensityUtils.dpToPx(7);
        final EditText usernameEdit = new EditText(activity);
        usernameEdit.setBackgroundResource(R.drawable.g);
        usernameEdit.setPadding(px15, px7, px15, px7);
        usernameEdit.setHint(R.string.h4);
        usernameEdit.setHintTextColor(ThemeManager.getColors().shadowColor);
        usernameEdit.setTextColor(ThemeManager.getColors().dividerColor);
        usernameEdit.setTextSize(14);
        customView.addView(usernameEdit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final EditText passwordEdit = new EditText(activity);
        passwordEdit.setBackgroundResource(R.drawable.g);
        passwordEdit.setPadding(px15, px7, px15, px7);
        passwordEdit.setHint(R.string.ea);
        passwordEdit.setHintTextColor(ThemeManager.getColors().shadowColor);
        passwordEdit.setTextColor(ThemeManager.getColors().dividerColor);
        passwordEdit.setTextSize(14);
        // The password variation hides the typed characters.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, DensityUtils.dpToPx(10), 0, 0);
        customView.addView(passwordEdit, params);

        dialog.setCustomView(customView);
        dialog.setRightButton(ResourceUtil.getString2(R.string.mw), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed of surrounding whitespace before they are handed to
                // handler.proceed.
                String usernameText = usernameEdit.getText().toString().trim();
                String passwordText = passwordEdit.getText().toString().trim();
                handler.proceed(usernameText, passwordText);
                dialog.dismiss();
            }
        });
        dialog.setLeftButton(ResourceUtil.getString2(R.string.ig), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.cancel();
                dialog.dismiss();
            }
        });
        // The dialog can only be closed by a button, so the handler always gets either proceed or
        // cancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelOnBack(false);
        dialog.show();
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        Activity activity = AppState.getActivity();
        if (activity == null) {
            super.onReceivedSslError(view, handler, error);
            return;
        }

        // Which setting decides whether the dialog appears depends on the channel string returned
        // by AppUtils.getRealChannel.
        boolean showAlert = AppSettings.showSslErrorAlert.getValue();
        String realMarketChannel = AppUtils.getRealChannel(activity);
        if (realMarketChannel != null && realMarketChannel.equals("30190")) {
            showAlert = AppSettings.showSslErrorAlertDefaultOpen.getValue();
        }

        if (!showAlert) {
            handler.proceed();
            return;
        }

        final AlertDialog dialog = new AlertDialog(activity);
        dialog.setTitleText(ResourceUtil.getString2(R.string.h8));
        dialog.setContent(ResourceUtil.getString2(R.string.ix));
        // Tapping the right button passes handler.proceed and the left button handler.cancel, and
        // either one closes the dialog.
        dialog.setRightButton(ResourceUtil.getString2(R.string.ej), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.proceed();
                dialog.dismiss();
            }
        });
        dialog.setLeftButton(ResourceUtil.getString2(R.string.ig), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.cancel();
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelOnBack(false);
        dialog.show();
    }


    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // 渲染进程被系统回收或崩溃：重建网页
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogUtil.logError(TAG, detail.didCrash() ? "The WebView rendering process crashed! Recreating..."
                    : "System killed the WebView rendering process to reclaim memory. Recreating...");
            ToastUtils.showToast("网页渲染进程异常，已自动重建网页");

            // Only rebuilds when the dead view is the one the tab's RefreshWebView currently
            // holds. An older, already replaced view is not rebuilt.
            RefreshWebView refreshWebView = tab.getWebView();
            if (refreshWebView.getWebView() == view) {
                refreshWebView.initWebView(refreshWebView.getContext());
            }

            // Returning true tells WebView that the app has handled the loss of the renderer.
            return true;
        }

        LogUtil.logError(TAG, "The WebView rendering process crashed!");
        return false;
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
        // Only the new scale is stored; the old one is ignored.
        this.zoomScale = newScale;
    }

    @Override
    public void onTooManyRedirects(WebView webView, Message dontResend, Message resend) {
        super.onTooManyRedirects(webView, dontResend, resend);
    }

    //api 21
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Every request with a URL goes through interceptUri. A null result falls back to the
        // default implementation.
        Uri uri = request.getUrl();
        if (uri != null) {
            WebResourceResponse res = interceptUri(uri);
            if (res != null) {
                return res;
            }
        }

        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // api 10(不含) 到 api 21(不含)
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
            if (!TextUtils.isEmpty(url)) {
                // Anything thrown while parsing or intercepting is caught, and the request falls
                // back to the default implementation.
                try {
                    Uri uri = Uri.parse(url);
                    if (uri != null) {
                        WebResourceResponse res = interceptUri(uri);
                        if (res != null) {
                            return res;
                        }
                    }
                } catch (Throwable e) {
                }
            }

        }

        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // From API 21 the request's URL is passed to the String overload, so both entry points
        // follow the same rules.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String url = request.getUrl().toString();
            return shouldOverrideUrlLoading(view, url);
        } else {
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        // javascript: URLs are run on the tab instead of being loaded, and the navigation is
        // consumed.
        if (url.startsWith("javascript:")) {
            tab.loadJavaScript(url);
            return true;
        }

        HomeActivity homeActivity = (HomeActivity) tab.getActivity();
        // The activity's registry can claim the URL first. If it does, the navigation is consumed
        // before any routing.
        if (homeActivity.getRegistry().interceptUrl(url)){
            return  true;
        }

        boolean isFullscreen = tab.fullscreenMode;

        // If the scheme is special, or UrlRouter does not open the URL, the host is recorded and
        // false is returned so WebView loads the URL itself. If UrlRouter opens it, true is
        // returned and WebView does nothing.
        if (UrlUtils.isSpecialScheme(url) || !UrlRouter.openUrl(url, isFullscreen)) {
            AdBlockRules.getInstance().addHost(url);
            return false;
        } else {
            return true;
        }

    }

}
