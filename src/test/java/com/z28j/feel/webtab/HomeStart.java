package com.z28j.feel.webtab;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.garralia.feel.HomeActivity;
import com.pelmebex.config.ConfigListener;
import com.pelmebex.config.ConfigManager;
import com.z28j.helper.DbManagerTest;
import com.z28j.mango.config.node.IndexConfig;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.ConfigServer;
import standin.StandInServer;
import standin.SuggestServer;

/**
 * Starts HomeActivity the way the tests of the tabs and the address bar need it: the config and
 * suggestion stand-ins answer, the online config is loaded and the databases are opened afresh.
 */
public class HomeStart {
    private static StandInServer server;
    public static SuggestServer suggestServer;

    public static ActivityController<HomeActivity> start() throws Exception {
        if (server == null) {
            server = new StandInServer();
            new ConfigServer(new File("stubs/config")).register(server);
            suggestServer = new SuggestServer();
            suggestServer.register(server);
        }
        server.useAsProxy();
        DbManagerTest.restart();
        final CountDownLatch loaded = new CountDownLatch(1);
        ConfigManager.getInstance().setListener(new ConfigListener() {
            @Override
            public void onConfigLoaded(IndexConfig config) {
                loaded.countDown();
            }
        });
        ConfigManager.getInstance().loadConfigAsync(true, false);
        if (!loaded.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the online config did not load");
        }
        return restart();
    }

    /** A new HomeActivity on the same data, as after the process is started again. */
    public static ActivityController<HomeActivity> restart() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        idle();
        return controller;
    }

    /** Runs the main looper until the background tasks have answered. */
    public static void idle() throws Exception {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
