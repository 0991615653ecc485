/*
 * Tests ConfigManager against a local server that serves files under stubs/config through a proxy;
 * the server starts before each test and stops after it. A first load with the network up fills a
 * temp cache folder. After the server stops, init on the same folder must give the same values
 * from the cache. loadConfig is a helper other tests call to load the config the way HomeActivity
 * does at start.
 */
package com.pelmebex.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.z28j.mango.config.node.IndexConfig;
import com.z28j.mango.util.ConfigUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.ConfigServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigManagerTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer();
        new ConfigServer(new File("stubs/config")).register(server);
        server.useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The index and a node come from the server, then from the zipped cache with the network off. */
    @Test
    public void loadsFromServerThenFromCache() throws Exception {
        // A fresh temp folder each run, so the first init finds no cache and the value is still
        // null.
        String cache = Files.createTempDirectory("NBIUHNH").toString();
        ConfigManager manager = ConfigManager.getInstance();
        manager.init(cache, false);
        assertNull(manager.getValue("root/year_update/webapp_version"));

        // onConfigLoaded counts the latch down; the await gives up after 10 s and the assertion
        // then fails.
        final CountDownLatch loaded = new CountDownLatch(1);
        manager.setListener(new ConfigListener() {
            @Override
            public void onConfigLoaded(IndexConfig config) {
                loaded.countDown();
            }
        });
        manager.loadConfigAsync(true, false);
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        assertEquals("1", ConfigUtil.getString("root/year_update/webapp_version"));

        // With the server stopped, init on the same folder must read the value from the zipped
        // cache.
        server.stop();
        manager.init(cache, false);
        assertEquals("1", manager.getValue("root/year_update/webapp_version"));
        // load_finish_percent reads as 800 from the cache; 0 is returned only when the key is
        // absent.
        assertEquals(800, ConfigUtil.getLong("root/half_year_update/load_finish_percent", 0));
    }

    /** Loads the config from the server that the proxy points at, as HomeActivity does at start. */
    public static void loadConfig() throws Exception {
        // A new listener replaces the one set earlier on the shared ConfigManager, so only this
        // call's load releases the latch.
        final CountDownLatch loaded = new CountDownLatch(1);
        ConfigManager.getInstance().setListener(new ConfigListener() {
            @Override
            public void onConfigLoaded(IndexConfig config) {
                loaded.countDown();
            }
        });
        ConfigManager.getInstance().loadConfigAsync(true, false);
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
    }
}
