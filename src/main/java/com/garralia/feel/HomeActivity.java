/*
 * Hosts the browser's main screen. It lazily creates one HomeFragment as the root page and
 * forwards button clicks and new intents to it. onCreate sets up the window, registers URL
 * handlers, starts loading online config and attaches event listeners. The config listener then
 * refreshes RPC, magsite centers, plugins, share icons and caches. taskHolder ties posted
 * callbacks to this instance. finish cancels them, nulls the field, unregisters the rendering
 * listener and clears the config listener, so work started here stops when the activity ends.
 */
package com.garralia.feel;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;

import com.z28j.account.AccountManager;
import com.meltera.adblock.AdBlockManager;
import com.z28j.feel.bookmark.BookmarkManager;
import com.z28j.feel.history.HistoryManager;
import com.z28j.feel.plugin.PluginManager;
import com.app.feel.search.SearchUrlHandler;
import com.z28j.handler.DefaultUrlHandler;
import com.z28j.handler.HandlerRegistry;
import com.z28j.helper.UrlConfigHolder;
import com.z28j.magsite.core.MagsiteCenters;
import com.pelmebex.config.ConfigListener;
import com.pelmebex.config.ConfigManager;
import com.z28j.mango.config.node.IndexConfig;
import com.pelmebex.config.util.FileUtils;
import com.pelmebex.event.EventBus;
import com.pelmebex.event.EventListener;
import com.pelmebex.frame.FrameActivity;
import com.pelmebex.frame.PageFragment;
import com.pelmebex.lifecycle.RequestManager;
import com.pelmebex.lifecycle.Task;
import com.pelmebex.lifecycle.TaskCallback;
import com.pelmebex.lifecycle.TaskRunner;
import com.z28j.mango.share.ShareHelper;
import com.z28j.mango.upgrade.UpgradeManager;
import com.z28j.mango.util.AppState;
import com.z28j.mango.util.ConfigUtil;
import com.z28j.mango.util.FlymeUtil;
import com.z28j.mango.util.KeyboardWatcher;
import com.z28j.mango.util.NetworkUtil;
import com.z28j.mango.util.Prefs;
import com.z28j.mango.util.StatsUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.rpc.RpcManager;
import com.app.setting.AppSettings;

import java.util.Locale;

public class HomeActivity extends FrameActivity {

    private static final String TAG = "HomeActivity";
    /**
     * Created on the first createRootPage call and reused afterwards; it can be null before that,
     * which is why the forwarding methods check for null.
     */
    HomeFragment content;
    private HandlerRegistry registry;
    /**
     * Set to null in finish; the delayed timeout check treats null as a finished activity and
     * returns early.
     */
    RequestManager taskHolder = new RequestManager();
    private boolean restarting = false;

    /**
     * Called from onCreate before online config is requested, so both handlers are registered
     * before any config-driven work starts.
     */
    private void initPlugins() {
        registry = new HandlerRegistry(this);
        registry.register(SearchUrlHandler.class);
        registry.register(DefaultUrlHandler.class);
    }

    private void cleanOldData() {
        // The cutoff multiplies 30 * 24 * 3600 * 1000L. The long factor keeps the product of
        // 2,592,000,000 ms from overflowing int, whose maximum is 2,147,483,647.
        TaskRunner.execute(new Task() {
            @Override
            public Object doInBackground() {
                // drop history entries older than 30 days
                HistoryManager.getInstance().deleteOlderThan(
                        System.currentTimeMillis() - 30 * 24 * 3600 * 1000L
                );
                return null;
            }
        });
    }

    public HandlerRegistry getRegistry() {
        return registry;
    }

    private void initOnlineConfig() {
        // Read from the config already available before loading. A non-empty value runs the
        // upgrade check now; an empty value defers it to the posted callback below. Either way one
        // of the two paths calls checkUpgrade.
        final String webappVersion = ConfigUtil.getString("root/year_update/webapp_version");
        if (!TextUtils.isEmpty(webappVersion)) {
            UpgradeManager.checkUpgrade(false);
        }

        // Drops any listener set earlier before installing this instance's one; finish clears it
        // again.
        ConfigManager.getInstance().clearListener();
        ConfigManager.getInstance().setListener(new ConfigListener() {

            @Override
            public void onConfigLoaded(IndexConfig config) {
                RpcManager.init();
                MagsiteCenters.getInstance().load("root/half_year_update/magsite_centers");
                PluginManager.getInstance().fetchOnlinePlugins();

                // Posted through taskHolder so that taskHolder.cancelAll in finish can cancel it
                // if the activity ends first. The callback announces the change both on the event
                // bus and as a system broadcast.
                TaskRunner.post(taskHolder, new TaskCallback(null) {
                    @Override
                    public void onResult(Object result) {
                        EventBus.getInstance().publish("ACTION_ONLINE_CONFIG_CHANGE");
                        sendBroadcast(new Intent("ACTION_ONLINE_CONFIG_CHANGE"));
                        if (TextUtils.isEmpty(webappVersion)) {
                            UpgradeManager.checkUpgrade(false);
                        }
                    }
                });

                EventBus.getInstance().publish("EVENT_ONLINE_CONFIG_UPDATE");
                // The current value is passed as the fallback, so Palette's 100 or the last loaded
                // value stays when the key is missing.
                Palette.delayMillis =
                        ConfigUtil.getLong("root/half_year_update/load_finish_percent", Palette.delayMillis);
                refreshCaches();

                // Share icon URLs are copied only when a URL config exists; otherwise ShareHelper
                // keeps its previous values.
                if (UrlConfigHolder.getUrlConfig() != null) {
                    ShareHelper.qqIconUrl = UrlConfigHolder.getUrlConfig().share_qq;
                    ShareHelper.wechatIconUrl = UrlConfigHolder.getUrlConfig().share_wx;
                    ShareHelper.wechatMomentsIconUrl = UrlConfigHolder.getUrlConfig().share_pyq;
                    ShareHelper.qzoneIconUrl = UrlConfigHolder.getUrlConfig().share_qz;
                    ShareHelper.weiboIconUrl = UrlConfigHolder.getUrlConfig().share_wb;
                    ShareHelper.alipayIconUrl = UrlConfigHolder.getUrlConfig().share_zfb;
                    ShareHelper.copyIconUrl = UrlConfigHolder.getUrlConfig().share_copy;
                    ShareHelper.smsIconUrl = UrlConfigHolder.getUrlConfig().share_sms;
                    ShareHelper.moreIconUrl = UrlConfigHolder.getUrlConfig().share_more;
                    ShareHelper.qrcodeIconUrl = UrlConfigHolder.getUrlConfig().share_qrcode;
                    ShareHelper.copyLinkIconUrl = UrlConfigHolder.getUrlConfig().share_link;
                    ShareHelper.shareIconUrl = UrlConfigHolder.getUrlConfig().qrcode_url;
                }
            }
        });

        FileUtils.setNetworkEnabled(true);

        ConfigManager.getInstance().loadConfigAsync(
                NetworkUtil.getNetworkState(this), AppState.isDebugMode());

        // One minute (60,000 ms) after loading starts, a timeout error is logged if the webapp
        // version is still empty. Any failure while scheduling this is swallowed.
        try {
            View v = getWindow().getDecorView();
            if (v != null) {
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (taskHolder == null) {
                            return;
                        }
                        String webappVersion =
                                ConfigUtil.getString("root/year_update/webapp_version");
                        if (TextUtils.isEmpty(webappVersion)) {
                            StatsUtils.logError("UpdateOnlineConfigTimeout");
                        }
                    }
                }, 1 * 60 * 1000L);
            }
        } catch (Throwable ignored) {
        }

        // Applies the delay from the config already available, before the asynchronous load
        // delivers a newer one.
        Palette.delayMillis =
                ConfigUtil.getLong("root/half_year_update/load_finish_percent", Palette.delayMillis);
        // Runs only for a logged-in user whose MobclickAgentProfileSeted preference is false,
        // which is also the result when it was never stored.
        if (AccountManager.getInstance().isLoggedIn() &&
                Prefs.getBoolean("MobclickAgentProfileSeted", false) == false) {
            com.c.a.b.c(String.valueOf(AccountManager.getInstance().getUserId()));
        }

        StatsUtils.newEvent("DeviceStart").send();
    }

    /**
     * Bookmark sync runs as a background task and is triggered after each config load.
     */
    private void refreshCaches() {
        TaskRunner.execute(new Task() {
            @Override
            public Object doInBackground() {
                BookmarkManager.getInstance().syncIfChanged();
                return null;
            }
        });
    }

    @Override
    public PageFragment createRootPage(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (content == null) {
            content = new HomeFragment();
        }
        return content;
    }

    @Override
    protected Locale getLocale(Context context) {
        // A non-null setting becomes the language of a new Locale; null falls back to the base
        // class's choice.
        String localeString = AppSettings.customLocaleModel.getLocaleString(context);
        if (localeString != null) {
            return new Locale(localeString);
        }
        return super.getLocale(context);
    }

    public void restart() {
        ToastUtils.showToastRes(R.string.f5);
        // finish runs before the new instance starts, so its cleanup of tasks and listeners
        // happens first; CLEAR_TOP clears activities above an existing HomeActivity.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        restarting = true;
        finish();
        startActivity(intent);
    }

    @Override
    public void finish() {
        // Cleanup mirrors setup: the rendering listener registered in onCreate is unregistered,
        // and the config listener set in initOnlineConfig is cleared.
        super.finish();
        renderingListener.unregister();
        AdBlockManager.getInstance().flushBlockCount();
        if (content != null) {
            content.release();
        }
        if (taskHolder != null) {
            taskHolder.cancelAll();
            taskHolder = null;
        }
        ConfigManager.getInstance().clearListener();
        AppState.refreshFirstOpen();
    }

    @Override
    public void onButtonClick(View v) {
        super.onButtonClick(v);
        if (content != null) {
            content.onButtonClick(v);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Listeners of EVENT_CONFIGURATION_CHANGED receive the new configuration as the event
        // message.
        EventBus.getInstance().dispatchEvent(
                "EVENT_CONFIGURATION_CHANGED", newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        statusBarLight = AppSettings.shadowForStatusBar.getValue();
        navBarLight = AppSettings.shadowForNavigationBar.getValue();

        // Android requires the hardware acceleration window flag before content is attached, so it
        // and full screen mode are applied before super.onCreate.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        if (AppSettings.fullScreenModel.getValue()) {
            setFullScreen(true);
        }

        super.onCreate(savedInstanceState);

        // Flyme devices get a different window background colour resource.
        if (FlymeUtil.isFlyme()) {
            getWindow().setBackgroundDrawableResource(R.color.b4);
        } else {
            getWindow().setBackgroundDrawableResource(R.color.b0);
        }

        initPlugins();

        AppState.isDebugMode();

        initOnlineConfig();

        // The cast assumes the application class is MainApplication. cost_time_s counts whole
        // seconds since that object was built, so 2,700 ms reports 2.
        MainApplication app = (MainApplication) getApplication();
        StatsUtils.newEvent("HomeActivityStart").put(
                "cost_time_s", String.valueOf((System.currentTimeMillis() - app.getStartTime()) / 1000)
        ).send();

        KeyboardWatcher.attach(this);
        // Unregistered in finish. On each rendering change the listener reapplies the status bar
        // padding.
        EventBus.getInstance().register(
                "EVENT_RENDERING_CHANGE", renderingListener);
        EventBus.getInstance().register(
                "EVENT_SCREEN_MODE_CONFIGURATION_CHANGED", screenModeListener);
        cleanOldData();
    }

    /**
     * Intents reaching an existing instance, such as those built by UrlLauncher, are handed to the
     * fragment with their extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (content != null) {
            content.handleIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cookie syncing stops while paused and restarts in onResume; MainApplication must have
        // called CookieSyncManager.createInstance first.
        CookieSyncManager.getInstance().stopSync();

    }

    @Override
    protected void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();

        // Each resume also runs a one-off cookie sync off the main thread.
        TaskRunner.execute(new Task() {
            @Override
            public Object doInBackground() {
                CookieSyncManager.getInstance().sync();
                return null;
            }
        });
    }

    private EventListener renderingListener = new EventListener() {
        @Override
        public void onEvent(String key, Object message) {
            applyStatusBarPadding();
        }
    };

    private EventListener screenModeListener = new EventListener() {
        @Override
        public void onEvent(String key, Object message) {
        }
    };

}
