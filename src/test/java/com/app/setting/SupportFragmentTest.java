package com.app.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.app.mango.R;
import com.pelmebex.config.ConfigListener;
import com.pelmebex.config.ConfigManager;
import com.pelmebex.frame.FrameActivity;
import com.pelmebex.frame.PageFragment;
import com.z28j.mango.config.node.IndexConfig;
import com.z28j.mango.util.AppState;
import com.z28j.theme.ThemeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.ConfigServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SupportFragmentTest {
    public static class Host extends FrameActivity {
        @Override
        public PageFragment createRootPage(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new ThemeFragment();
        }
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The premium theme asks for a sponsorship; the sponsor page lists the config's cells; a platform opens its page; confirming makes a sponsor. */
    @Test
    public void premiumThemeLeadsToTheSponsorPagesAndConfirmMakesASponsor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppState.init(app, app, "SQBrowser", "test");
        AppSettings.setContext(app);
        StandInServer server = new StandInServer();
        new ConfigServer(new File("stubs/config")).register(server);
        server.useAsProxy();
        ConfigManager.getInstance().init(Files.createTempDirectory("NBIUHNH").toString(), false);
        final CountDownLatch loaded = new CountDownLatch(1);
        ConfigManager.getInstance().setListener(new ConfigListener() {
            @Override
            public void onConfigLoaded(IndexConfig config) {
                loaded.countDown();
            }
        });
        ConfigManager.getInstance().loadConfigAsync(true, false);
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ShadowLooper.idleMainLooper();
        ThemeFragment theme = (ThemeFragment) host.getFragmentManager().getFragments().get(0);
        GridView grid = find(theme.getView(), GridView.class);
        int last = grid.getAdapter().getCount() - 1;
        grid.performItemClick(null, last, last);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_Button_right).performClick();
        ShadowLooper.idleMainLooper();
        List<Fragment> pages = host.getFragmentManager().getFragments();
        AboutSettingFragment2 spt = (AboutSettingFragment2) pages.get(pages.size() - 1);
        LinearLayout cells = (LinearLayout) ((ScrollView) find(spt.getView(), ScrollView.class)).getChildAt(0);
        assertEquals(2, cells.getChildCount());
        cells.getChildAt(1).performClick();
        Dialog platforms = ShadowDialog.getLatestDialog();
        assertTrue(platforms instanceof PlatformDialog);
        find(platforms.getWindow().getDecorView(), GridView.class).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        pages = host.getFragmentManager().getFragments();
        SupportFragment sf = (SupportFragment) pages.get(pages.size() - 1);
        assertEquals("Alipay", sf.getTitle2());
        assertEquals("http://spt-host.example/alipay.html", shadowOf(find(sf.getView(), WebView.class)).getLastLoadedUrl());
        sf.getView().findViewById(com.garralia.feel.R.id.bs).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_Button_right).performClick();
        assertEquals(6, AppSettings.spModel.getValue(0).intValue());
        assertEquals("http://img-host.example/spt/crown.png", AppSettings.crownModel.getValue());
        server.stop();
    }
}
