/*
 * Checks that PluginManager serves plugin files through the home tab's request interception. With
 * the vconsole plugin on, the fixed JS URL answers as text/javascript with the config's plugin
 * script inside braces, and page progress evaluates script naming that file. With the custom theme
 * on, the CSS URL answers with the config's night CSS. With both off, neither URL is answered and
 * the page gets no inject script.
 */
package com.z28j.feel.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;

import com.garralia.feel.HomeFragment;
import com.meltera.adblock.AdBlockManagerTest;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.ConfigUtil;
import com.z28j.theme.ThemePresets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

    private static final String JS = "http://news-host.example/sq_root_js.js";
    private static final String CSS = "http://news-host.example/static/sq_root_css.css";

    /**
     * Reads the whole stream one byte at a time and decodes it as UTF-8. A null response passes
     * through as null, so unanswered requests compare equal to null.
     */
    private static String body(WebResourceResponse response) throws Exception {
        if (response == null) {
            return null;
        }
        InputStream in = response.getData();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0; b = in.read()) {
            out.write(b);
        }
        return out.toString("UTF-8");
    }

    /** With a plugin switched on the page gets the seed script, and its script request is answered with the plugin's JS (night mode's CSS likewise); switched off, they are left out. */
    @Test
    public void servesTheScriptsOfThePluginsSwitchedOn() throws Exception {
        final HomeFragment home = AdBlockManagerTest.startHome("http://news-host.example/story.html");
        final String vconsole = ConfigUtil.getString("root/week_update/plugin_vconsole_js");
        // await retries until the JS URL's body equals the config's script wrapped in braces.
        AdBlockManagerTest.await(() -> {
            // as the developer settings' console switch does, until the plugin list has arrived
            PluginManager.getInstance().setPluginOpen("vconsole", true);
            return ("{" + vconsole + "}").equals(body(AdBlockManagerTest.request(home, JS)));
        });
        assertEquals("text/javascript", AdBlockManagerTest.request(home, JS).getMimeType());
        // Progress 30 is enough for the page to be given script that refers to sq_root_js.js.
        home.getCurrentBrowserView().onProgressChanged(30);
        assertTrue(shadowOf(home.getCurrentWebView().getWebView()).getLastEvaluatedJavascript().contains("sq_root_js.js"));
        // The CSS URL goes unanswered until the custom theme is enabled.
        assertNull(AdBlockManagerTest.request(home, CSS));

        ThemeManager.enableCustomTheme(ThemePresets.getDefaultTheme());
        assertEquals(ConfigUtil.getString("root/week_update/plugin_night_css"), body(AdBlockManagerTest.request(home, CSS)));

        PluginManager.getInstance().setPluginOpen("vconsole", false);
        ThemeManager.disableCustomTheme();
        assertNull(AdBlockManagerTest.request(home, JS));
        assertNull(AdBlockManagerTest.request(home, CSS));
        // With the plugin off, the page URL gets no inject script at all.
        assertNull(PluginManager.getInstance().getInjectScript("http://news-host.example/story.html"));
    }
}
