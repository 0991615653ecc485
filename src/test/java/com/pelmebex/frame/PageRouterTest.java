/*
 * Checks that PageRouter.parse maps an intent built by PageLauncher back to its page class only
 * when that class was passed to register, and yields null for a page never registered. Both page
 * classes share PlainPage, which gives them a blank content view and a name so they can be
 * launched like any other page.
 */
package com.pelmebex.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PageRouterTest {

    public static class RegisteredPage extends PlainPage {
    }

    public static class UnregisteredPage extends PlainPage {
    }

    @Test
    public void parseGivesOnlyTheRegisteredPageThatTheIntentNames() {
        PageRouter.register(RegisteredPage.class);

        PageRoute route = PageRouter.parse(PageLauncher.buildIntent(RuntimeEnvironment.getApplication(),
                FrameActivity.class, RegisteredPage.class, null));
        assertEquals(RegisteredPage.class, route.getPageClass());

        // UnregisteredPage goes into an intent built exactly the same way, so the null comes from
        // the missing registration alone.
        assertNull(PageRouter.parse(PageLauncher.buildIntent(RuntimeEnvironment.getApplication(),
                FrameActivity.class, UnregisteredPage.class, null)));
    }

    public abstract static class PlainPage extends PageFragment {
        @Override
        public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(inflater.getContext());
        }

        @Override
        protected String getPageName() {
            // The simple class name gives each subclass its own page name with no extra code.
            return getClass().getSimpleName();
        }
    }
}
