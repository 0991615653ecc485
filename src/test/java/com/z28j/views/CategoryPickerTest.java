package com.z28j.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.pelmebex.config.ConfigListener;
import com.pelmebex.config.ConfigManager;
import com.z28j.gson.model.WebAppCategoryInfo;
import com.z28j.mango.config.node.IndexConfig;
import com.z28j.mango.util.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.ConfigServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CategoryPickerTest {

    /** J33 in part: the web-app categories come from the config server; a tap gives the category or the link. */
    @Test
    public void listsTheConfigCategoriesAndReportsTaps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppState.init(app, app, "SQBrowser", "test");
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

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CategoryPicker picker = new CategoryPicker(activity, false);
        final List<String> taps = new ArrayList<>();
        picker.listener = new CategoryPicker.CategoryListener() {
            @Override
            public void onCategoryClick(WebAppCategoryInfo category, int position) {
                taps.add(category.id);
            }

            @Override
            public void onUrlClick(String url) {
                taps.add(url);
            }
        };
        picker.load(true);
        long end = System.currentTimeMillis() + 10000;
        while (picker.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        server.stop();

        List<String> names = new ArrayList<>();
        for (int i = 0; i < picker.getAdapter().getCount(); i++) {
            names.add(((TextView) picker.getAdapter().getView(i, null, picker)).getText().toString());
        }
        assertEquals(java.util.Arrays.asList("Tools", "News", "More apps"), names);
        picker.performItemClick(null, 0, 0);
        picker.performItemClick(null, 2, 2);
        assertEquals(java.util.Arrays.asList("root/week_update/webapp_tools", "http://apps-host.example/more.html"), taps);
    }
}
