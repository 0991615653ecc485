package com.garralia.feel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;

import com.app.feel.search.SearchEngineFragment;
import com.pelmebex.frame.PageFragment;
import com.z28j.feel.magsite.MagsiteFragment;
import com.z28j.feel.webtab.HomeStart;
import com.z28j.magsite.core.MagsiteCenters;
import com.z28j.magsite.core.MagsiteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UrlLauncherTest {

    /** An address of a magsite of the online config opens in its magsite page, not in a tab; blocked sites are known. */
    @Test
    public void magsiteAddressesOpenInTheirOwnPage() throws Exception {
        ActivityController<HomeActivity> controller = HomeStart.start();
        HomeActivity activity = controller.get();
        // magsite:news can only be resolved once the config listing the magsites has loaded, so
        // the test waits for it.
        HomeStart.waitFor(() -> MagsiteCenters.getInstance().find("magsite:news") != null);

        UrlLauncher.open(activity, "magsite:news", true);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.z28j.mango.intent.action.openpage", intent.getAction());
        // Started activities are only recorded, so the intent is delivered to the running activity
        // by hand.
        controller.newIntent(intent);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        PageFragment page = activity.getPageStack().peek();
        assertEquals(MagsiteFragment.class, page.getClass());
        // The pushed page's saved args carry the address the config gives for magsite:news.
        assertEquals("http://news-host.example/", page.getSavedArgs().getString("magsite"));

        assertTrue(MagsiteManager.getInstance().isBlocked("http://blocked-host.example/a"));
        // handleUrl returns false for a host the config does not name.
        assertFalse(MagsiteManager.getInstance().handleUrl("http://other.example/"));

        EditText field = (EditText) activity.findViewById(R.id.fy);
        // Submitting magsite:nothing starts nothing and magsite:news starts one intent. So the
        // first queued intent carries the news address and the queue is then empty.
        for (String typed : new String[]{"magsite:nothing", "magsite:news"}) {
            field.requestFocus();
            field.setText(typed);
            activity.findViewById(R.id.fl).performClick();
            HomeStart.idle();
        }
        assertEquals("http://news-host.example/", shadowOf(activity).getNextStartedActivity().getBundleExtra("KEY_BUNDLE").getString("magsite"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A link to the app's own search page opens it through the URL handlers instead of loading in the tab. */
    @Test
    public void appLinksGoToTheirHandlers() throws Exception {
        ActivityController<HomeActivity> controller = HomeStart.start();
        HomeActivity activity = controller.get();
        activity.content.loadUrl("http://news.example/");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        WebView web = activity.content.getNativeWebView();
        String link = "feel://search/root/half_year_update/search_bing?title=Bing";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchEngineFragment.class.getName(), intent.getStringExtra("KEY_SUB_PAGE"));
        Bundle args = intent.getBundleExtra("KEY_BUNDLE");
        assertEquals("root/half_year_update/search_bing", args.getString("KEY_PATH"));
        assertEquals("Bing", args.getString("title"));
        controller.newIntent(intent);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(SearchEngineFragment.class, activity.getPageStack().peek().getClass());
        activity.popPage(false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        activity.content.loadUrl("feel://nothing/here");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("http://news.example/", shadowOf(web).getLastLoadedUrl());
    }
}
