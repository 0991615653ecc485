/*
 * One test that goes through SearchEngineUtil and BaiduSuggest against a StandInServer serving the
 * config and suggestions. The order matters: the default engine's URL is checked first, then Bing
 * is chosen and reset is called, then history and suggestions are checked.
 */
package com.app.feel.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.setting.AppSettings;
import com.z28j.gson.model.SearchEngineList;
import com.z28j.helper.DownloaderManagerTest;
import com.zalratec.feel.nvbar.BaiduSuggest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.StandInServer;
import standin.SuggestServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SearchEngineUtilTest {

    /** Engines come from config, choosing one changes the search URL, searches are kept, tips come from the suggestion host. */
    @Test
    public void enginesSearchUrlHistoryAndTips() throws Exception {
        // Reuses the server setup of DownloaderManagerTest, which serves the config the engine
        // list is read from.
        StandInServer server = DownloaderManagerTest.startWithConfig();
        new SuggestServer().register(server);
        AppSettings.setContext(RuntimeEnvironment.getApplication());

        SearchEngineList list = SearchEngineUtil.getEngineList();
        assertEquals("Bing", list.searchEngineItems[1].name);
        // Before any choice, the first engine builds the URL, and the space becomes "+".
        assertEquals("https://m.baidu.com/s?word=red+panda", SearchEngineUtil.buildSearchUrl("red panda"));
        AppSettings.setSearchEngine(list.searchEngineItems[1].id);
        // reset is needed after setSearchEngine for buildSearchUrl to use the new engine.
        SearchEngineUtil.reset();
        assertEquals("https://www.bing.com/search?q=red+panda", SearchEngineUtil.buildSearchUrl("red panda"));
        assertEquals("Bing", SearchEngineUtil.getCurrentEngineName());

        SearchEngineUtil.addHistory("red panda");
        SearchEngineUtil.addHistory("otter");
        SearchEngineUtil.addHistory("red panda");
        // "red panda" was added twice but is kept only once.
        assertEquals(Arrays.asList("red panda", "otter"), SearchEngineUtil.getHistory().items);

        BaiduSuggest.getSuggestions("red panda");
        BaiduSuggest.getSuggestions("red fox");
        BaiduSuggest.getSuggestions("red panda");
        // "red" returns the earlier queries that start with it, each once, though "red panda" was
        // asked twice.
        assertArrayEquals(new String[]{"red panda", "red fox"}, BaiduSuggest.getSuggestions("red"));
        String raw = SearchEngineUtil.fetchTips("red p", SearchEngineUtil.loadConfig(list.searchEngineItems[0].id));
        // fetchTips returns the raw response text, so the check looks for the JSON fragment inside
        // it.
        assertTrue(raw, raw.contains("\"s\":[\"red panda\"]"));
        server.stop();
    }
}
