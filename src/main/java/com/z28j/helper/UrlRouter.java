/*
 * Decides whether a URL should leave the browser as an Android intent and, if so, how to launch
 * it. handleUrl builds an intent from tel: links, from non-web URLs with a scheme, or from a
 * "scheme" query parameter via parseSchemeIntent. It then follows AppSettings.openIntentModel: 2
 * blocks with a toast, 1 asks through a clickable toast, and any other value launches directly.
 * lastPromptUrl and lastPromptTime are shared static state that throttles the prompts. A true
 * result means an intent was found, whether or not it was launched.
 */
package com.z28j.helper;

import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.view.View;

import com.garralia.feel.R;
import com.pelmebex.config.util.StringUtil;
import com.z28j.mango.util.IntentUtil;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.UrlUtils;
import com.z28j.mango.view.IOToast;
import com.app.setting.AppSettings;

/**
 * 处理URL分拣
 */
public class UrlRouter {
    private static String lastPromptUrl;
    private static long lastPromptTime;

    /**
     * 解析出来intent并校验
     * 
     * @param content
     * @return Intent
     */
    public static Intent parseSchemeIntent(String content) {
        // getQueryParameter throws on opaque URIs such as "mailto:x", and that is caught below,
        // giving null.
        Uri uri = Uri.parse(content);
        if (uri == null) {
            return null;
        }

        try {
            String scheme = uri.getQueryParameter("scheme");
            if (scheme != null) {
                Intent localIntent = Intent.parseUri(scheme, Intent.URI_INTENT_SCHEME);
                // Adding BROWSABLE and clearing the component and selector keeps the intent from
                // naming an explicit target and limits it to activities that accept browsable
                // intents.
                localIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                localIntent.setComponent(null);
                localIntent.setSelector(null);
                return localIntent;
            }
        } catch (Throwable e) {

        }
        return null;
    }

    /**
     * 打开URL，按照配置处理
     * 
     * @param url
     * @param silent
     * @return boolean
     */
    public static boolean openUrl(String url, boolean silent) {
        return handleUrl(url, false, silent);
    }

    /**
     * 处理URL
     * 
     * @param url
     * @param ignoreSetting
     * @param silent
     * @return boolean
     */
    public static boolean handleUrl(String url, boolean ignoreSetting, boolean silent) {
        if (url == null) {
            return false;
        }
        Intent intent = null;
        if (url.startsWith("mailto:")) {
            MailTo mailTo = MailTo.parse(url);
            intent = IntentUtil.createEmailIntent(mailTo);
        }

        if (url.startsWith("tel:")) {// 处理contact
            intent = IntentUtil.createCallIntent(url);
        } else if (!UrlUtils.isWebUrl(url) && url.contains(":")) { // 是否是web url
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            } catch (Throwable ignore) {}
        }

        // 处理关于Scheme跳转
        if (intent == null) {
            intent = parseSchemeIntent(url);
        }

        // 最终跳转处理
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (ignoreSetting) {// 如果忽略手动配置，直接跳转完事
                if (!silent) {
                    IntentUtil.startActivitySafely(intent);
                }
                // When silent, nothing is launched but true is still returned, so the caller sees
                // the URL as handled.
                return true;
            }

            int openIntentModel = AppSettings.openIntentModel.getValue();
            if (openIntentModel == 2) {// 忽略所有操作
                if (!silent) {
                    ToastUtils.showToastRes(R.string.du);
                }
                return true;
            } else if (openIntentModel == 1) {
                String urlKey = UrlUtils.getUrlKey(url);
                // A prompt needs more than 3000 ms since the last prompt and a URL key different
                // from the last one. Example: the same key seen again after 10 s is still not
                // prompted, because lastPromptUrl still matches until the user taps the toast.
                if (System.currentTimeMillis() - lastPromptTime > 3000 && !StringUtil.isEqual(lastPromptUrl, urlKey)) {
                    final Intent target = intent;
                    IOToast.IOToastBuilder toastBuilder = new IOToast.IOToastBuilder(ResourceUtil.getString2(R.string.dw),
                            ResourceUtil.getString2(R.string.w), new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Clearing the last key on tap lets the same link prompt again
                                    // next time.
                                    lastPromptUrl = null;
                                    IntentUtil.startActivitySafely(target);
                                }
                            });
                    toastBuilder.setDuration(3000L);
                    if (!silent) {
                        ToastUtils.showIOToast(toastBuilder);
                    }
                    // The timestamp is updated even when silent suppressed the toast, so a silent
                    // call also starts the 3000 ms window.
                    lastPromptTime = System.currentTimeMillis();
                }
                // The key is recorded on every mode-1 call, shown or not, so repeated hits on one
                // link keep it suppressed.
                lastPromptUrl = urlKey;
                return true;
            } else {// 直接打开
                if (!silent) {
                    IntentUtil.startActivitySafely(intent);
                }
                return true;
            }

        }
        return false;
    }

}
