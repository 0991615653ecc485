/*
 * Opens pages through the app's routing inside a bare FrameActivity and checks that each page uses
 * the bundle it was given. The magsite page must load the given URL in its WebView. The photo
 * browser must hold the given URLs and start at the given index. open registers the page class,
 * launches it, hands the started intent back to the same activity controller, idles, and returns
 * the newest fragment.
 */
package com.z28j.feel.magsite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelmebex.frame.FrameActivity;
import com.pelmebex.frame.PageFragment;
import com.pelmebex.frame.PageLauncher;
import com.pelmebex.frame.PageRouter;
import com.z28j.feel.webtab.HomeStart;
import com.z28j.mango.util.AppState;
import com.z28j.photobrowser.PhotoBrowserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MagsiteFragmentTest {

    /**
     * Minimal host whose root page is a MagsiteFragment, so the routed pages run without the home
     * screen.
     */
    public static class Host extends FrameActivity {
        @Override
        public PageFragment createRootPage(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new MagsiteFragment();
        }
    }

    /** Opens a page as MainApplication's routes do: PageLauncher's intent, handled by the top activity. */
    private static Fragment open(ActivityController<Host> host, Class<? extends PageFragment> page, Bundle args) {
        PageRouter.register(page);
        // In Robolectric the launch is only recorded as a started activity. Passing that intent to
        // newIntent is what makes the host handle it.
        PageLauncher.openFromTop(page, args);
        host.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Idling lets the fragment transaction commit, so the page has a view to inspect.
        ShadowLooper.idleMainLooper();
        List<Fragment> pages = host.get().getFragmentManager().getFragments();
        // The page just opened is the last fragment in the manager's list.
        return pages.get(pages.size() - 1);
    }

    /** The magsite page and the photo browser open with what their callers give. */
    @Test
    public void pagesOpenWithTheirArguments() {
        Application app = RuntimeEnvironment.getApplication();
        AppState.init(app, app, "SQBrowser", "test");
        ActivityController<Host> host = Robolectric.buildActivity(Host.class).setup();

        Bundle magsite = new Bundle();
        magsite.putString("magsite", "http://magsite.example/index.html");
        View page = open(host, MagsiteFragment.class, magsite).getView();
        WebView webView = HomeStart.find(page, WebView.class);
        assertEquals("http://magsite.example/index.html", shadowOf(webView).getLastLoadedUrl());

        Bundle photos = new Bundle();
        photos.putStringArray("urls", new String[]{"http://img.example/1.png", "http://img.example/2.png"});
        // Index 1 selects the second of two URLs. That gives current item 1 and the title 2/2, a
        // one-based position over the count.
        photos.putInt("index", 1);
        PhotoBrowserFragment browser = (PhotoBrowserFragment) open(host, PhotoBrowserFragment.class, photos);
        ViewPager pager = HomeStart.find(browser.getView(), ViewPager.class);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", browser.getTitle2());
    }

}
