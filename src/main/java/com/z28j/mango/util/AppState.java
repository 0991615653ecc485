/*
 * Holds process-wide static state: weak references to a context, the current activity and the
 * application, plus the app key, a debug flag and a first-launch flag. init must run first,
 * because getContext and getApplication return null until it does. init also restores both flags
 * from Prefs, sets the storage directory name, creates the notification channel, and configures
 * the image loader and config caches. setActivity is separate and must be called for getActivity
 * and runDelayed to work. The references are weak, so any getter can return null once its object
 * is collected.
 */
package com.z28j.mango.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.app.mango.Resources2;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelmebex.config.ConfigManager;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 应用的一些状态信息，只包含与业务无关的。
 */
public class AppState {
    private static String appKey = "";
    private static boolean debugMode;
    private static WeakReference<Context> contextRef;
    private static WeakReference<Activity> activityRef;
    private static WeakReference<Application> applicationRef;
    private static boolean firstOpen;

    public static Context getContext() {
        if (contextRef == null) {
            return null;
        }

        return contextRef.get();
    }

    public static void setActivity(Activity activity) {
        if (activity == null) {
            activityRef = null;
        }

        activityRef = new WeakReference<>(activity);
    }

    private static void initImageLoader(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(Resources2.Drawable2.image_loding)
                .showImageOnFail(Resources2.Drawable2.error_icon)
                .showImageForEmptyUri(Resources2.Drawable2.error_icon)
                .build();

        // Cached bitmaps are capped at twice the screen size in each dimension; for example, a
        // 1080x1920 screen gives a 2160x3840 limit for both memory and disk.
        int width = context.getResources().getDisplayMetrics().widthPixels * 2;
        int height = context.getResources().getDisplayMetrics().heightPixels * 2;

        // global image loader configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .threadPoolSize(10)
                .defaultDisplayImageOptions(options)
                .threadPriority(3)
                .memoryCacheExtraOptions(width, height)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheExtraOptions(width, height, null)
                .diskCacheFileCount(200)
                .diskCacheSize(200 * 1024 * 1024)
                .memoryCache(new WeakMemoryCache())
                .build();

        ImageLoader.getInstance().init(config);
    }

    public static void init(Context ctx, Application application, String appDirName, String appKey) {
        contextRef = new WeakReference<>(ctx);
        applicationRef = new WeakReference<>(application);
        AppState.appKey = appKey;

        // Debug mode persists across launches: setDebugMode stores the flag, and this read
        // restores it and shows a toast.
        if (Prefs.getBoolean("KEY_DEBUG", false)) {
            debugMode = true;
            ToastUtils.showToast("Debug Mode");
        }

        // The stored flag is cleared at once, but the field stays true for the rest of this run,
        // so isFirstOpen still reports the first launch; a later refreshFirstOpen reads the
        // cleared value and makes it false.
        firstOpen = Prefs.getBoolean("KEY_FIRST_OPEN", true);
        if (firstOpen) {
            Prefs.putBoolean("KEY_FIRST_OPEN", false);
        }
        StorageUtils.setAppDirName(appDirName);

        NotificationUtils.createChannel(ctx);

        initImageLoader(ctx);
        // Must follow the debug flag read above, because initCaches passes isDebugMode to
        // ConfigManager.
        initCaches(ctx);
    }

    public static void runDelayed(Runnable runnable, long delayMillis) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The runnable is posted to the activity's decor view and runs on that view's thread after
        // the delay; with no current activity it is dropped, not queued.
        activity.getWindow().getDecorView().postDelayed(runnable, delayMillis);
    }

    /**
     * Writes the flag to Prefs so the next init restores it, and updates the field for the current
     * run.
     */
    public static void setDebugMode(boolean debug) {
        Prefs.putBoolean("KEY_DEBUG", debug);
        debugMode = debug;
    }

    public static Activity getActivity() {
        if (activityRef == null) {
            return null;
        }

        return activityRef.get();
    }

    private static void initCaches(final Context ctx) {
        File extCacheDir = ctx.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, and then this
        // method skips ConfigManager initialization.
        if (extCacheDir != null) {
            File thumbFullDir = new File(extCacheDir, "NBIUHNH");
            ConfigManager.getInstance().init(thumbFullDir.getAbsolutePath(), isDebugMode());
        }

        com.c.a.b.a(true);
        com.c.a.b.a(ctx, com.c.a.b.a_2.E_UM_NORMAL);
        com.c.a.b.b(true);
        com.c.a.b.c(false);
    }

    public static Application getApplication() {
        if (applicationRef == null) {
            return null;
        }

        return applicationRef.get();
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static boolean isFirstOpen() {
        return firstOpen;
    }

    /**
     * 重新读取 firstOpen 状态
     */
    public static void refreshFirstOpen() {
        firstOpen = Prefs.getBoolean("KEY_FIRST_OPEN", true);
    }
}
