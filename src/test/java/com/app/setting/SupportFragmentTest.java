/*
 * Drives the sponsorship flow end to end under Robolectric. A Host activity opens on
 * ThemeFragment, and the test taps the theme grid's last cell and confirms the alert. That lands
 * on AboutSettingFragment2, whose scroll view holds the sponsor cells. Tapping the second cell
 * opens a PlatformDialog, and its first grid item pushes a SupportFragment that must load the
 * alipay page. Confirming that page's purchase dialog must then leave AppSettings holding the
 * sponsor value and the crown URL. The config comes from the StandInServer started by
 * DownloaderManagerTest.startWithConfig, and the main looper is idled after each step that posts
 * fragment transactions.
 */
package com.app.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.app.mango.R;
import com.pelmebex.frame.FrameActivity;
import com.pelmebex.frame.PageFragment;
import com.z28j.feel.webtab.HomeStart;
import com.z28j.helper.DownloaderManagerTest;
import com.z28j.theme.ThemeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SupportFragmentTest {
    /**
     * Minimal FrameActivity whose root page is ThemeFragment, so the test starts directly on the
     * theme grid without HomeActivity.
     */
    public static class Host extends FrameActivity {
        @Override
        public PageFragment createRootPage(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new ThemeFragment();
        }
    }


    /** The premium theme asks for a sponsorship; the sponsor page lists the config's cells; a platform opens its page; confirming makes a sponsor. */
    @Test
    public void premiumThemeLeadsToTheSponsorPagesAndConfirmMakesASponsor() throws Exception {
        StandInServer server = DownloaderManagerTest.startWithConfig();
        // Set before the activity is built, so the pages created below already find the
        // application context in AppSettings.
        AppSettings.setContext(RuntimeEnvironment.getApplication());
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ShadowLooper.idleMainLooper();
        ThemeFragment theme = (ThemeFragment) host.getFragmentManager().getFragments().get(0);
        GridView grid = HomeStart.find(theme.getView(), GridView.class);
        // The premium theme is taken as the grid's last cell: with N cells it is at position N -
        // 1, passed both as position and as id.
        int last = grid.getAdapter().getCount() - 1;
        grid.performItemClick(null, last, last);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_Button_right).performClick();
        ShadowLooper.idleMainLooper();
        List<Fragment> pages = host.getFragmentManager().getFragments();
        // The page pushed last is at the end of the fragment manager's list.
        AboutSettingFragment2 spt = (AboutSettingFragment2) pages.get(pages.size() - 1);
        LinearLayout cells = (LinearLayout) ((ScrollView) HomeStart.find(spt.getView(), ScrollView.class)).getChildAt(0);
        // Exactly two cells are expected; the second, at index 1, is the one that opens the
        // platform chooser.
        assertEquals(2, cells.getChildCount());
        cells.getChildAt(1).performClick();
        Dialog platforms = ShadowDialog.getLatestDialog();
        assertTrue(platforms instanceof PlatformDialog);
        HomeStart.find(platforms.getWindow().getDecorView(), GridView.class).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        pages = host.getFragmentManager().getFragments();
        SupportFragment sf = (SupportFragment) pages.get(pages.size() - 1);
        assertEquals("Alipay", sf.getTitle2());
        assertEquals("http://spt-host.example/alipay.html", shadowOf(HomeStart.find(sf.getView(), WebView.class)).getLastLoadedUrl());
        // The purchase alert opened here is confirmed with its right button, the same way as the
        // theme alert above.
        sf.getView().findViewById(com.garralia.feel.R.id.bs).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_Button_right).performClick();
        assertEquals(6, AppSettings.spModel.getValue(0).intValue());
        assertEquals("http://img-host.example/spt/crown.png", AppSettings.crownModel.getValue());
        server.stop();
    }
}
