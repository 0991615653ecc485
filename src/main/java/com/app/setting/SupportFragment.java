/*
 * Shows a sponsorship page and lets the user declare that they have sponsored, which the rest of
 * the app reads through AppSettings.spModel and crownModel. The host calls setSupportInfo first;
 * createContentView builds the layout and a JsWebView, and onContentReady records the pending
 * amount and crown in Prefs and then loads the image and link. The static promptSupport gates a
 * feature: while spModel is 0 it shows a dialog that either opens AboutSettingFragment2 or, if a
 * support page was opened earlier, resumes confirmation with the saved amount. showSupportDialog
 * performs the confirmation, writes both models and clears the pending flag.
 */
package com.app.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.feel.R;
import com.z28j.feel.web.JsWebView;
import com.z28j.helper.UrlRouter;
import com.pelmebex.event.EventBus;
import com.pelmebex.frame.PageFragment;
import com.z28j.mango.util.ImageUtil;
import com.z28j.mango.util.Prefs;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.mango.util.StatsUtils;
import com.z28j.mango.util.ToastUtils;
import com.pelmebex.view.dialog.AlertDialog;

/**
 * Page showing sponsorship info; lets the user confirm a sponsorship and receive a crown.
 */
public class SupportFragment extends PageFragment {

    private TextView supportButton;
    private ImageView imageView;
    private String imageUrl;
    private JsWebView webView;
    private String linkUrl;
    private String title2;
    private String crownName;
    /**
     * Stays 0 unless setSupportInfo sets it; because promptSupport treats a stored 0 as "not
     * sponsored", confirming with 0 leaves the gate closed.
     */
    private int amount = 0;

    /**
     * Builds and shows the confirmation dialog; nothing is stored unless the right button is
     * pressed, and callback runs only after a successful confirmation.
     */
    public static void showSupportDialog(final Context activity, final int amount, final String crownName, final Runnable callback) {
        final AlertDialog dialog = new AlertDialog(activity);
        dialog.setTitleText("\u541b\u5b50\u8d5e\u52a9");
        // The second sentence is appended only when crownName is non-null, so a sponsorship
        // without a crown gets the shorter text.
        dialog.setContent("\u795e\u5947\u6d4f\u89c8\u5668\u4e0d\u4f1a\u4e3b\u52a8\u786e\u8ba4\u60a8\u7684\u8d5e\u52a9\u4fe1\u606f\uff0c\u5982\u679c\u60a8\u786e\u8ba4\u5df2\u7ecf\u5b8c\u6210\u8d5e\u52a9\uff0c\u70b9\u51fb\u786e\u8ba4\u5373\u53ef\u6210\u4e3a\u795e\u5947\u7b51\u68a6\u8005"
                + (crownName == null ? "" : "\uff0c\u4f69\u6234\u4e13\u5c5e\u738b\u51a0, \u4eab\u6709\u4e13\u5c5e\u6743\u76ca\u3002"));
        dialog.setLeftButton(ResourceUtil.getString2(R.string.ig), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(ResourceUtil.getString2(R.string.an), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatsUtils.newEvent("support").put("pm", amount + "").send();
                ToastUtils.showToast("\u606d\u559c\u60a8\u6210\u4e3a\u795e\u5947\u7b51\u68a6\u8005\uff01");
                // The models are written before the event is dispatched, so EVENT_CROWN_CHANGED
                // listeners read the new crown.
                AppSettings.spModel.setValue(amount);
                AppSettings.crownModel.setValue(crownName);
                EventBus.getInstance().dispatchEvent("EVENT_CROWN_CHANGED", null);
                // Clearing the pending flag stops promptSupport from offering the resume button
                // again.
                Prefs.putBoolean("SPHasStarted", false);
                dialog.dismiss();
                if (callback != null) {
                    callback.run();
                }
            }
        });
        dialog.show();
        // This event fires when the dialog appears, before any choice, while "support" fires only
        // on confirm.
        StatsUtils.newEvent("try_confirm_support").put("pm", amount + "").send();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        // The title is applied here and again in onContentReady, so it appears whichever runs
        // after setSupportInfo.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.n, container, false);
        if (title2 != null) {
            setTitleText(title2);
        }

        imageView = (ImageView) view.findViewById(R.id.bt);
        supportButton = (TextView) view.findViewById(R.id.bs);
        // Runs after both child views are found, so the web view is added as the layout's last
        // child.
        initWebView(view);
        supportButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No callback is passed here, so confirming from this page only updates the stored
                // state.
                showSupportDialog(getSafeActivity(), amount, crownName, null);
            }
        });
        return view;
    }

    private void initWebView(ViewGroup parent) {
        webView = new JsWebView(getSafeActivity());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(false);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        // Added with MATCH_PARENT in both directions to fill the inflated layout.
        parent.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Both overloads funnel into the string version so URL routing lives in one
                    // place.
                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns true when UrlRouter handles the URL, so the WebView skips it; otherwise
                // false lets the WebView load it itself.
                if (UrlRouter.openUrl(url, true)) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Runs callback at once for users with a recorded sponsorship; otherwise shows a prompt and
     * callback runs only if the user later confirms through the resume path. A null fragment or
     * activity silently does nothing.
     */
    public static void promptSupport(final PageFragment fragment, final String tag, String name, final Runnable callback) {
        if (fragment == null) {
            return;
        }
        final Activity activity = fragment.getSafeActivity();
        if (activity == null) {
            return;
        }
        // getValue(0) supplies 0 when nothing is stored, so a fresh install always takes the
        // prompt branch.
        if (AppSettings.spModel.getValue(0) == 0) {
            final AlertDialog dialog = new AlertDialog(activity);
            dialog.setTitleText(ResourceUtil.getString2(R.string.f7));
            dialog.setContent(String.format(ResourceUtil.getString2(R.string.f8), name));
            // Set by onContentReady and cleared on confirm, so the resume button appears only
            // after a support page was opened and not yet confirmed.
            if (Prefs.getBoolean("SPHasStarted", false)) {
                dialog.setLeftButton(ResourceUtil.getString2(R.string.ju), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Falls back to amount 10 and no crown when the saved values are absent.
                        showSupportDialog(activity, Prefs.getInt("SPStartedM", 10), Prefs.getString("SPStartedCrown", null), callback);
                    }
                });
            } else {
                dialog.setLeftButton(ResourceUtil.getString2(R.string.ig), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        StatsUtils.logClick("try_set_cancel_" + tag);
                        dialog.dismiss();
                    }
                });
            }

            dialog.setRightButton(ResourceUtil.getString2(R.string.b2), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AboutSettingFragment2 DisplayFragment2 = new AboutSettingFragment2();
                    // fromSupport marks that the settings page was opened from this prompt.
                    DisplayFragment2.fromSupport = true;
                    fragment.pushPage(DisplayFragment2);
                    StatsUtils.logClick("try_set_goto_" + tag);
                    dialog.dismiss();
                }
            });
            dialog.show();
            StatsUtils.logClick("try_set_" + tag);
        } else {
            // In this branch no dialog is shown, so the callback runs immediately.
            if (callback != null) {
                callback.run();
            }
        }
    }

    @Override
    protected String getPageName() {
        return "PF";
    }

    /**
     * Must be called before the page is shown, since createContentView and onContentReady read
     * these fields.
     */
    public void setSupportInfo(int amount, String title, String image, String link, String crownName) {
        this.amount = amount;
        this.imageUrl = image;
        this.linkUrl = link;
        this.title2 = title;
        this.crownName = crownName;
    }

    @Override
    public void onContentReady() {
        super.onContentReady();
        // Saves the page's terms for a later resume: for example, after setSupportInfo(30, …,
        // "gold"), a later promptSupport resume calls showSupportDialog with 30 and "gold".
        Prefs.putBoolean("SPHasStarted", true);
        Prefs.putInt("SPStartedM", amount);
        Prefs.putString("SPStartedCrown", crownName);
        StatsUtils.newEvent("try_support").put("pm", amount + "").send();
        if (title2 != null) {
            setTitleText(title2);
        }
        // Empty or null URLs are skipped, leaving the image and web view blank.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageUtil.displayImage(imageUrl, imageView);
        }
        if (!TextUtils.isEmpty(linkUrl)) {
            webView.loadUrl(linkUrl);
        }
    }
}
