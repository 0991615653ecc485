/*
 * Sets up process-wide state when the app starts: app state, settings context, cookie manager,
 * storage paths, fonts, page routes, databases, theme colours, magsite handling, permission labels
 * and RPC. onCreate fixes the order, because storage paths and theme selection read AppSettings,
 * which gets its context first. startTime is captured when the object is built. It is read here
 * and by HomeActivity to report start-up cost.
 */
package com.garralia.feel;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.CookieSyncManager;

import com.app.feel.downloader.DownloadFragment;
import com.z28j.feel.magsite.MagsiteFragment;
import com.app.feel.search.SearchEngineFragment;
import com.z28j.feel.web.SingleWebFragment;
import com.z28j.fileinfo.FileChooserFragment;
import com.z28j.helper.ChannelChecker;
import com.z28j.helper.DbManager;
import com.z28j.helper.FontManager;
import com.z28j.magsite.core.MagsiteCenters;
import com.z28j.magsite.core.MagsiteManager;
import com.pelmebex.base.BaseApplication;
import com.pelmebex.frame.PageLauncher;
import com.pelmebex.frame.PageRouter;
import com.z28j.mango.permission.PermissionNames;
import com.pelmebex.theme.ThemeColors;
import com.pelmebex.theme.ThemeInfo;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.AppState;
import com.z28j.mango.util.FontUtil;
import com.z28j.mango.util.LogUtil;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.mango.util.StatsUtils;
import com.z28j.photobrowser.PhotoBrowserFragment;
import com.z28j.rpc.RpcManager;
import com.app.setting.AppSettings;
import com.z28j.theme.ThemePresets;

import java.util.Locale;

public class MainApplication extends BaseApplication {

    private static final String TAG = MainApplication.class.getSimpleName();
    private long startTime = System.currentTimeMillis();

    /**
     * Opening a magsite pushes MagsiteFragment with the value under the "magsite" key. onCreate
     * installs this listener before MagsiteManager.init runs.
     */
    private void registerMagsiteListener() {
        MagsiteManager.getInstance().setOpenListener(new MagsiteManager.OpenListener() {
            @Override
            public void onOpen(String str) {
                Bundle bundle = new Bundle();
                bundle.putString("magsite", str);
                PageLauncher.openFromTop(MagsiteFragment.class, bundle);
            }
        });

        MagsiteCenters.getInstance().load("root/half_year_update/magsite_centers");
    }

    private void registerModules() {
        // Each route is registered in its own try block, so a failure is printed and the remaining
        // routes still register.
        try {
            PageRouter.register(DownloadFragment.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            PageRouter.register(SearchEngineFragment.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            PageRouter.register(PhotoBrowserFragment.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            PageRouter.register(MagsiteFragment.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            PageRouter.register(FileChooserFragment.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            PageRouter.register(SingleWebFragment.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void applyThemeSettings() {
        ThemeManager.getColors();
        // A stored index past the end is reset to 0 and saved; for example, 7 with five presets
        // becomes 0. With an empty list the next check fails and no preset colours are set.
        int index = AppSettings.themeIndexModel.getValue();
        if (index >= ThemePresets.getThemeList().size()) {
            AppSettings.themeIndexModel.setValue(0);
            index = 0;
        }

        if (index < ThemePresets.getThemeList().size()) {
            ThemeInfo themeInfo = ThemePresets.getThemeList().get(index);
            // A preset marked selected falls back to preset 0 while spModel reads 0.
            if (themeInfo.selected && AppSettings.spModel.getValue(0) == 0) {
                AppSettings.themeIndexModel.setValue(0);
                themeInfo = ThemePresets.getThemeList().get(0);
            }

            try {
                // Color.parseColor throws on malformed strings, and the catch leaves the current
                // colours in place.
                int statusBarColor = Color.parseColor(themeInfo.path);
                int navigationBarColor = Color.parseColor(themeInfo.fileName);
                ThemeColors colors = new ThemeColors(statusBarColor, navigationBarColor);
                ThemeManager.setColors(colors);
            } catch (Throwable ignored) {
            }
        }

        // Night mode switches on the default custom theme over the chosen preset, and the
        // rendering style is applied last.
        if (AppSettings.nightModeModel.getValue()) {
            ThemeManager.enableCustomTheme(ThemePresets.getDefaultTheme());
        }

        ThemeManager.setStyle(AppSettings.getRenderingMode());
    }

    private void registerPermissions() {
        // Maps permission names to display labels from string resources.
        PermissionNames.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                ResourceUtil.getString2(R.string.px));
        PermissionNames.put(Manifest.permission.CAMERA,
                ResourceUtil.getString2(R.string.pv));
        PermissionNames.put(Manifest.permission.REQUEST_INSTALL_PACKAGES,
                ResourceUtil.getString2(R.string.pw));
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    protected Locale getLocale(Context context) {
        String localeString = AppSettings.customLocaleModel.getLocaleString(context);
        if (localeString != null) {
            return new Locale(localeString);
        }
        return super.getLocale(context);
    }

    @Override
    public void onCreate() {
        // AppState and the AppSettings context come first. createInstance must precede the
        // CookieSyncManager.getInstance calls made later in HomeActivity.
        super.onCreate();

        AppState.init(this, this, "SQBrowser", getResources().getString(R.string.hl));
        ChannelChecker.checkChannel(this);
        AppSettings.setContext(this);
        CookieSyncManager.createInstance(this);

        // Reads AppSettings, so it must come after setContext.
        StorageManager.refreshPaths(this);
        FontManager.loadDefaultFont();

        registerModules();

        DbManager.initDatabases(this);

        applyThemeSettings();

        // Both start-up reports measure from startTime: the event in whole seconds, the log line
        // in milliseconds.
        StatsUtils.newEvent("MainApplicationStart").put(
                "cost_time_s", String.valueOf((System.currentTimeMillis() - getStartTime()) / 1000)
        ).send();

        FontUtil.setFontEnabled(AppSettings.isReservedFlag());

        LogUtil.logInfo(TAG,
                "Start Application Cost " + (System.currentTimeMillis() - getStartTime()) + "ms");

        // Magsite centers are loaded here from the config present at start; HomeActivity loads
        // them again when online config arrives.
        registerMagsiteListener();
        MagsiteManager.getInstance().init();
        registerPermissions();
        RpcManager.init();
    }
}
