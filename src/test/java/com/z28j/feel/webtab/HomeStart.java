/*
 * Shared helpers for the Robolectric tests of the browser. start() sets up one local server per
 * test class loader on first use and routes traffic through it on every call. It then reopens the
 * databases, builds the activity and waits for the online config before returning. idle and
 * waitFor let background threads deliver their results by alternately running the main looper and
 * sleeping. find walks a view tree for the first view of a given type.
 */
package com.z28j.feel.webtab;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.garralia.feel.HomeActivity;
import com.z28j.helper.DbManagerTest;
import com.z28j.mango.util.ConfigUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;

import standin.ConfigServer;
import standin.StandInServer;
import standin.SuggestServer;

/**
 * Starts HomeActivity the way the tests of the tabs and the address bar need it: the config and
 * suggestion stand-ins answer, the databases are opened afresh and the online config is loaded.
 */
public class HomeStart {
    /**
     * Created once and reused by later start() calls, so its handlers are registered only once.
     */
    private static StandInServer server;

    public static ActivityController<HomeActivity> start() throws Exception {
        if (server == null) {
            server = new StandInServer();
            new ConfigServer(new File("stubs/config")).register(server);
            new SuggestServer().register(server);
        }
        // Called on every start, not only when the server is created, so each test's activity goes
        // through it.
        server.useAsProxy();
        // Reopened before the activity is built, so the activity starts on empty databases.
        DbManagerTest.restart();
        ActivityController<HomeActivity> controller = restart();
        // HomeActivity loads the online config at start, as on a first run.
        waitFor(() -> !TextUtils.isEmpty(ConfigUtil.getString("root/year_update/webapp_version")));
        idle();
        return controller;
    }

    /** A new HomeActivity on the same data, as after the process is started again. */
    public static ActivityController<HomeActivity> restart() throws Exception {
        // setup() takes the activity through create, start, resume and visible, under a MAIN
        // intent.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        idle();
        return controller;
    }

    /** Runs the main looper until the background tasks have answered. */
    public static void idle() throws Exception {
        // Twenty rounds of idling with a 10 ms sleep give background threads about 200 ms to post
        // their results. The final idle runs whatever they posted during the last sleep.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up silently after 10 s. The caller's next assertion then fails instead of the wait
        // throwing.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * Pre-order depth-first search that tests the root itself first. Returns the first match in
     * child order, or null.
     */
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
