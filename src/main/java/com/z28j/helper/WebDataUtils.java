/*
 * Removes stored WebView data for the app: the "webcache" and "database" app directories, cookies,
 * saved form data, HTTP auth credentials and private history. Every method works through
 * AppState.getContext and returns quietly when no context is available, except deleteWebDirs,
 * which reports that case as false.
 */
package com.z28j.helper;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebViewDatabase;

import com.z28j.feel.history.HistoryManager;
import com.z28j.mango.util.AppState;
import com.z28j.mango.util.FileUtils;

/**
 * 对webkit data里的内容可以进行管理
 */
@SuppressWarnings({"unused", "deprecation"})
public class WebDataUtils {

    /**
     * 获取webcache路径
     * 
     * @return String
     */
    public static String getWebCacheDir() {
        Context context = AppState.getContext();
        if (context == null) {
            return null;
        }
        // getDir creates the directory if needed, and mode 0 is MODE_PRIVATE.
        return context.getDir("webcache", 0).getPath();
    }

    /**
     * 获取数据库所在的文件路径
     * 
     * @return String
     */
    public static String getDatabaseDir() {
        Context context = AppState.getContext();
        if (context == null) {
            return null;
        }
        return context.getDir("database", 0).getPath();
    }

    /**
     * 删除所有网页文件夹
     * 
     * @return boolean
     */
    public static boolean deleteWebDirs() {
        try {
            // With no context the path is null, the File constructor throws and false is returned.
            // A throw in the first delete also skips the second.
            FileUtils.deleteRecursively(new java.io.File(getWebCacheDir()));
            FileUtils.deleteRecursively(new java.io.File(getDatabaseDir()));
            return true;
        } catch (Throwable ignore) {
            return false;
        }

    }

    /**
     * 清除cookie
     * <p>
     * Added in API level 21
     */
    public static void clearCookies() {
        Context context = AppState.getContext();
        if (context == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            // From API 21 removal goes through CookieManager.removeAllCookies, which completes
            // asynchronously. The callback ignores its result, so the method can return before
            // cookies are gone.
            cookieManager.flush();
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {

                }
            });
        } else {
            // Before API 21, CookieSyncManager must be created before CookieManager is used.
            CookieSyncManager.createInstance(context);
            CookieManager.getInstance().removeAllCookie();
        }
    }

    /**
     * 清除之前自动保存的表单内容
     */
    public static void clearFormData2() {
        Context context = AppState.getContext();
        if (context == null) {
            return;
        }
        WebViewDatabase.getInstance(context).clearFormData();
    }

    /**
     * 清除http authentication表单，这些表单需要登录，只有需要登录的网页才有
     */
    public static void clearHttpAuth() {
        Context context = AppState.getContext();
        if (context == null) {
            return;
        }
        WebViewDatabase.getInstance(context).clearHttpAuthUsernamePassword();
        // Clearing saved site usernames and passwords is only done below API 18.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            WebViewDatabase.getInstance(context).clearUsernamePassword();
        }
    }

    /**
     * 禁用特性，主要就是无痕浏览
     */
    public static void disableFeature() {
        HistoryManager.getInstance().deletePrivate(false);
    }

}
