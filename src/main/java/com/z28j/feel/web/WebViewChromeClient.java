/*
 * Passes WebView chrome events on to the owning BrowserView. WebView progress arrives in
 * onProgressChanged and goes to handleProgress, which reports it to the tab and its state
 * controller. When progress reaches 100, handleProgress runs the tab's finish steps, and it uses
 * lastProgress to notify the state controller once per completed load. JavaScript alert, confirm
 * and prompt calls and geolocation requests are answered through AlertDialog instances built on
 * the activity from AppState; when there is no activity, they fall back to the platform default or
 * a denial. Titles, icons, fullscreen video views and file chooser requests go to the tab, its
 * state controller or its video controller, and titles may also be saved to history on a
 * background task.
 */
package com.z28j.feel.web;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.garralia.feel.Palette;
import com.garralia.feel.R;
import com.pelmebex.lifecycle.Task;
import com.pelmebex.lifecycle.TaskRunner;
import com.pelmebex.theme.ThemeManager;
import com.pelmebex.view.dialog.AlertDialog;
import com.z28j.feel.history.HistoryManager;
import com.pelmebex.base.BaseDialog;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.LogUtil;
import com.z28j.mango.util.AppState;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.mango.util.UrlUtils;
import com.app.setting.AppSettings;

/**
 * Holds one BrowserView for its whole life, and every callback reads that tab, so one instance
 * serves exactly one tab.
 */
public class WebViewChromeClient extends WebChromeClient {
    private static final String TAG = "l";

    /**
     * Declares no methods; the stored instance is only null-checked in getDefaultVideoPoster.
     */
    public interface ChromeCallback {

    }

    BrowserView tab;
    private Bitmap defaultVideoPoster;

    private ChromeCallback chromeCallback;
    /**
     * Progress from the previous handleProgress call, starting at 0. It lets the page-finished
     * notification fire only when progress moves from below 100 to exactly 100.
     */
    private int lastProgress = 0;

    public WebViewChromeClient(BrowserView BrowserView) {
        this.tab = BrowserView;
    }

    /**
     * The state controller receives 100 whenever progress is at or above Palette.delayMillis,
     * while tab.onProgressChanged always receives the raw value.
     */
    public void handleProgress(ProgressWebView webView, int progress) {
        super.onProgressChanged(webView, progress);
        LogUtil.logInfo("WebLoadProgress", "onProgressChanged " + progress + " " + webView.getUrl() + " " + System.currentTimeMillis());
        tab.stateController.onProgress(progress >= Palette.delayMillis ? 100 : progress);
        tab.onProgressChanged(progress);
        // A progress of 100 or more is treated as a finished load.
        if (progress >= 100) {
            String url = webView.getUrl();
            // A null URL becomes empty, so neither startsWith nor the state controller ever sees
            // null.
            if (url == null) {
                url = "";
            }
            // javascript: URLs return before the loading flag or lastProgress is touched, so
            // running a script does not end the tab's loading state.
            if (url.startsWith("javascript:")) {
                return;
            }

            // Clears the loading flag that WebViewClientImpl.onPageStarted sets to true.
            tab.active = false;
            // Only the step into exactly 100 notifies the state controller. For reports of 10, 60,
            // 100, 100, only the first 100 calls onPageFinished.
            if (lastProgress != 100) {
                if (progress == 100) {
                    tab.stateController.onPageFinished(url, webView.getTitle());
                }
            }

            // Unlike the notification above, these tab calls run on every report of 100 or more.
            tab.onPageFinished(url);
            tab.onBackNavigated();

            tab.interruptLoading();
        }
        // Stored last, so the next call compares against this one.
        lastProgress = progress;
    }

    public void setChromeCallback(ChromeCallback callback) {
        this.chromeCallback = callback;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // Created once and then reused: a 1x1 ARGB_8888 bitmap erased to color 0, which is fully
        // transparent, so videos show no visible poster.
        if (defaultVideoPoster == null) {
            defaultVideoPoster = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            defaultVideoPoster.eraseColor(0);
        }

        if (chromeCallback != null) {

        }
        return defaultVideoPoster;
    }

    @Override
    public View getVideoLoadingProgressView() {
        LogUtil.logInfo(TAG, "getVideoLoadingProgressView");
        return super.getVideoLoadingProgressView();
    }

    /**
     * The body is empty, so a page's request to close its window changes nothing here.
     */
    @Override
    public void onCloseWindow(WebView window) {
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Only logs; the base implementation returns false, so no new window is created.
        LogUtil.logInfo(TAG, "onCreateWindow " + view.getUrl() + " isDialog:" + isDialog + " isUserGesture:" + isUserGesture);
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        Activity activity = AppState.getActivity();
        // With no activity to host a dialog, the request is denied at once.
        if (activity == null) {
            callback.invoke(origin, false, false);
            return;
        }
        final AlertDialog dialog = new AlertDialog(activity);
        String title = UrlUtils.getHost(origin);
        // Uses the host as the title, or the raw origin when no host can be extracted.
        dialog.setTitleText(TextUtils.isEmpty(title) ? origin : title);
        dialog.setContent(ResourceUtil.getString2(R.string.geolocation_prompt));
        dialog.setRightButton(ResourceUtil.getString2(R.string.mw), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.invoke(origin, true, false);
                dialog.dismiss();
            }
        });
        dialog.setLeftButton(ResourceUtil.getString2(R.string.ig), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.invoke(origin, false, false);
                dialog.dismiss();
            }
        });
        // Outside taps and the back key are disabled, so the dialog closes only through a button,
        // and each button invokes the callback.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelOnBack(false);
        dialog.show();
    }

    @Override
    public void onHideCustomView() {
        LogUtil.logInfo(TAG, "onHideCustomView");
        // Hands the exit from fullscreen video to the tab's video controller before the default
        // handling runs.
        if (tab != null) {
            tab.getVideoController().hideCustomView();
        }

        super.onHideCustomView();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        LogUtil.logInfo(TAG, "onJsAlert");
        // In fullscreen no dialog is shown: the result is cancelled so the page's script can
        // resume.
        if (tab.fullscreenMode) {
            result.cancel();
            return false;
        }

        // With alerts forbidden in settings, the alert is confirmed silently and reported as
        // handled, so the page continues as if OK had been pressed.
        if (AppSettings.isForbidAlert()) {
            result.confirm();
            return true;
        }

        Activity activity = AppState.getActivity();
        // With no activity, the platform's default alert handling takes over.
        if (activity == null) {
            return super.onJsAlert(view, url, message, result);
        }
        final AlertDialog dialog = new AlertDialog(activity);
        String title = UrlUtils.getHost(url);
        // The title is the page's host, or a fixed string when the host is empty.
        dialog.setTitleText(TextUtils.isEmpty(title) ? ResourceUtil.getString2(R.string.gj) : title);
        dialog.setContent(message);
        // Only a confirm button is offered, and cancelling by back key or outside tap is off, so
        // confirming is the only way to close the dialog.
        dialog.setRightButton(ResourceUtil.getString2(R.string.mw), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result.confirm();
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelOnBack(false);
        dialog.show();

        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        LogUtil.logInfo(TAG, "onJsConfirm");
        if (tab.fullscreenMode) {
            result.cancel();
            return false;
        }

        // With alerts forbidden, every confirm() returns false to the page and no dialog is shown.
        if (AppSettings.isForbidAlert()) {
            result.cancel();
            return true;
        }

        Activity activity = AppState.getActivity();
        if (activity == null) {
            return super.onJsConfirm(view, url, message, result);
        }
        final AlertDialog dialog = new AlertDialog(activity);
        String title = UrlUtils.getHost(url);
        dialog.setTitleText(TextUtils.isEmpty(title) ? ResourceUtil.getString2(R.string.gj) : title);
        dialog.setContent(message);
        dialog.setRightButton(ResourceUtil.getString2(R.string.mw), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result.confirm();
                dialog.dismiss();
            }
        });
        dialog.setLeftButton(ResourceUtil.getString2(R.string.ig), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result.cancel();
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelOnBack(false);
        // Cancels the result when the dialog is dismissed or cancelled, in addition to the result
        // calls made by the buttons.
        dialog.setDismissListener(new BaseDialog.DismissListener() {
            @Override
            public void onDismiss() {
                result.cancel();
            }

            @Override
            public void onCancel() {
                result.cancel();
            }
        });
        dialog.show();

        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        LogUtil.logInfo(TAG, "onJsPrompt");
        // Prompts are cancelled in fullscreen but are not affected by the forbid-alert setting,
        // unlike alert and confirm.
        if (tab.fullscreenMode) {
            result.cancel();
            return false;
        }

        Activity activity = AppState.getActivity();
        if (activity == null) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        final AlertDialog dialog = new AlertDialog(activity);
        String title = UrlUtils.getHost(url);
        dialog.setTitleText(TextUtils.isEmpty(title) ? ResourceUtil.getString2(R.string.gj) : title);
        dialog.setContent(message);

        // Padding of 15dp horizontally and 7dp vertically, converted to pixels for the device
        // density.
        int px15 = DensityUtils.dpToPx(15);
        int px7 = DensityUtils.dpToPx(7);
        final EditText editText = new EditText(activity);
        editText.setBackgroundResource(R.drawable.g);
        editText.setPadding(px15, px7, px15, px7);
        editText.setHintTextColor(ThemeManager.getColors().shadowColor);
        editText.setTextColor(ThemeManager.getColors().dividerColor);
        editText.setTextSize(14);
        // Prefilled with the default value the page passed to prompt().
        editText.setText(defaultValue);
        dialog.setCustomView(editText);

        dialog.setRightButton(ResourceUtil.getString2(R.string.mw), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed before it is returned, so "  abc " reaches the page as
                // "abc" and input of only whitespace becomes an empty string.
                String inputText = editText.getText().toString().trim();
                result.confirm(inputText);
                dialog.dismiss();
            }
        });
        dialog.setLeftButton(ResourceUtil.getString2(R.string.ig), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result.cancel();
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelOnBack(false);
        dialog.show();

        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        ProgressWebView webView = (ProgressWebView) view;
        // Updates the view's own progress before the tab and state controller are told in
        // handleProgress.
        webView.setProgress(progress);
        handleProgress(webView, progress);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        LogUtil.logInfo(TAG, "onReceivedIcon");
        // Forwards the favicon to the state controller.
        tab.stateController.onFavicon(icon);
    }

    @Override
    public void onReceivedTitle(WebView view, final String title) {
        LogUtil.logInfo(TAG, "onReceivedTitle");
        // Passes the title to the state controller and calls tab.pauseTimers. If history is
        // enabled and the title is not empty, it also saves the URL, title and tint color.
        if (tab == null) {
            return;
        }

        if (tab.stateController != null) {
            tab.stateController.onReceivedTitle(title);
            tab.pauseTimers();
        }

        if (tab.getHistoryEnable() && !TextUtils.isEmpty(title)) {
            // The URL and tint are read now, on the calling thread, and captured, because the task
            // body runs later in the background.
            final String url = view.getUrl();
            final int tintColor = tab.getTintColor();
            TaskRunner.execute(new Task<Object>() {
                @Override
                public Object doInBackground() {
                    HistoryManager.getInstance().saveOrUpdate(url, title, false, tintColor, 0);
                    return null;
                }

                @Override
                public void onResult(Object result) {
                }
            });
        }
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String iconUrl, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, iconUrl, precomposed);
        // The touch icon URL is stored only on a ProgressWebView; other WebView types ignore it.
        if (view instanceof ProgressWebView) {
            ((ProgressWebView) view).setTouchIconUrl(iconUrl);
        }
    }

    @Override
    @Deprecated
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        LogUtil.logInfo(TAG, "onShowCustomView 2");
        // Gives the fullscreen video view, the requested orientation and the callback to the tab's
        // video controller before the base implementation runs.
        if (tab != null) {
            tab.getVideoController().showCustomView(view, requestedOrientation, callback);
        }

        super.onShowCustomView(view, requestedOrientation, callback);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        LogUtil.logInfo(TAG, "onShowCustomView 1");
        // Same as the overload above, but without an orientation.
        if (tab != null) {
            tab.getVideoController().showCustomView(view, callback);
        }

        super.onShowCustomView(view, callback);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Always returns true, so the state controller now owns filePathCallback and must call
        // onReceiveValue on it, or the page cannot open another chooser.
        tab.stateController.onShowFileChooser(filePathCallback, fileChooserParams);
        return true;
    }

}
