/*
 * Provides static helpers and caches for search engines. Config objects are parsed from JSON text
 * read through ConfigUtil and cached per path. The engine list is loaded once, and the current
 * engine is chosen by the id saved in AppSettings, defaulting to the first listed engine. The
 * current config drives buildSearchUrl, while fetchTips downloads suggestion text for whichever
 * config it is given. Search history is a keyword list, newest first, held in a cached
 * SearchHistory and saved as JSON in Prefs.
 */
package com.app.feel.search;

import android.text.TextUtils;

import com.z28j.data.SearchHistory;
import com.z28j.gson.model.SearchEngineConfig;
import com.z28j.gson.model.SearchEngineItem;
import com.z28j.gson.model.SearchEngineList;
import com.z28j.mango.net.Downloader;
import com.z28j.mango.util.JsonUtil;
import com.z28j.mango.util.Prefs;
import com.z28j.mango.util.ConfigUtil;
import com.app.setting.AppSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchEngineUtil {
    private static SearchEngineList searchEngineList;
    private static Map<String, SearchEngineConfig> configCache = new HashMap<>();
    private static SearchEngineConfig currentConfig;
    private static SearchHistory historyCache;

    /**
     * Returns the cached config for a path if there is one. Otherwise it parses the JSON text and,
     * when tipsJs is set, replaces that path with the script text before caching. An empty path or
     * empty JSON gives null. A config whose parse or script read fails is not cached, so the next
     * call reads it again.
     */
    public static SearchEngineConfig loadConfig(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        SearchEngineConfig config = configCache.get(path);

        if (config != null) {
            return config;
        }

        String json = ConfigUtil.getString(path);

        if (TextUtils.isEmpty(json)) {
            return config;
        }

        try {
            config = JsonUtil.fromJson(json, SearchEngineConfig.class);

            if (config == null) {
                return null;
            }

            // tipsJs holds a path; replace it with the script content
            if (config.tipsJs != null) {
                config.tipsJs = ConfigUtil.getString(config.tipsJs);
            }

            configCache.put(path, config);
            return config;
        } catch (Throwable e) {
            e.printStackTrace();
            return config;
        }
    }

    /**
     * Loaded from a fixed config key. A null result is not remembered, so the next call tries
     * again.
     */
    public static SearchEngineList getEngineList() {
        if (searchEngineList == null) {
            searchEngineList = ConfigUtil.getObject(
                    "root/half_year_update/search_engine_list",
                    SearchEngineList.class);
        }

        return searchEngineList;
    }

    /**
     * Needs a config with both tipsUrl and tipsJs; otherwise it returns null. The keyword is
     * encoded with encodeCharset into tipsUrl, and the download gets encodeCharset and
     * decodeCharset, each defaulting to UTF-8. Any exception gives null.
     */
    public static String fetchTips(String keyword, SearchEngineConfig config) {
        if (config == null) {
            return null;
        }

        if (TextUtils.isEmpty(config.tipsUrl)) {
            return null;
        }

        if (TextUtils.isEmpty(config.tipsJs)) {
            return null;
        }

        String data;
        try {
            String encoding = "utf-8";
            if (!TextUtils.isEmpty(config.encodeCharset)) {
                encoding = config.encodeCharset;
            }
            String decode = "utf-8";
            if (!TextUtils.isEmpty(config.decodeCharset)) {
                decode = config.decodeCharset;
            }
            String url = String.format(config.tipsUrl,
                    URLEncoder.encode(keyword, encoding));
            data = Downloader.download(url, null, encoding, decode);
        } catch (Throwable e) {
            return null;
        }

        if (data == null) {
            return null;
        }

        return data;
    }

    /**
     * Tries three sources in order. First is the current config's targetUrl, unless custom search
     * is on. Next is the custom format, when custom search is on and the format is non-empty.
     * Otherwise the keyword is appended to a fixed default search URL. If encoding fails, a fixed
     * home page URL is returned. A null keyword counts as empty, and with a custom format "q=%s"
     * the keyword "a&b" gives "q=a%26b".
     */
    public static String buildSearchUrl(String keyword) {
        if (keyword == null) {
            keyword = "";
        }

        boolean useCustom = AppSettings.isUseCustomSearch();
        String found = AppSettings.getCustomSearch();
        SearchEngineConfig config = getCurrentConfig();
        if (config != null && !useCustom) {
            try {
                return String.format(config.targetUrl,
                        URLEncoder.encode(keyword, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        try {
            String s = URLEncoder.encode(keyword, "utf-8");
            if (useCustom && !TextUtils.isEmpty(found)) {
                return String.format(found, s);
            }
            return "https://m.baidu.com/s?word=" + s;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Throwable ignored) {
        }

        return "https://m.baidu.com/";
    }

    /**
     * Clears every engine cache and then calls getCurrentConfig, so the current engine is reloaded
     * right away.
     */
    public static void reset() {
        searchEngineList = null;
        currentConfig = null;
        configCache.clear();
        getCurrentConfig();
    }

    /**
     * Nothing is stored when no-footprint mode is on, the search history setting is off, or the
     * keyword is empty. The cached object is updated in place and saved as JSON. With stored
     * history [b, a, c], adding "a" gives [a, b, c].
     */
    public static void addHistory(String keyword) {
        if (AppSettings.isNoFootprint()) {
            return;
        }

        if (!AppSettings.searchHistoryModel.getValue()) {
            return;
        }

        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        ArrayList<String> all = new ArrayList<>();
        SearchHistory history = getHistory();
        all.add(keyword);
        if (history.items != null) {
            int count = 0;

            // keep the new keyword plus at most nine earlier ones
            for (String txt : history.items) {
                if (!txt.equals(keyword)) {
                    all.add(txt);
                    if (++count == 9) {
                        break;
                    }
                }
            }
        }

        history.items = all;
        String json = JsonUtil.toJson(history);
        if (json != null) {
            Prefs.putString("SEARCH_HISTORY_KEY", json);
        }
    }

    /**
     * Reads the stored JSON on first use. A missing or unparsable value gives an empty
     * SearchHistory, so callers never get null.
     */
    public static SearchHistory getHistory() {
        if (historyCache == null) {
            String json = Prefs.getString("SEARCH_HISTORY_KEY", null);
            if (json != null) {
                historyCache = JsonUtil.fromJson(json, SearchHistory.class);
            }

            if (historyCache == null) {
                historyCache = new SearchHistory();
            }
        }

        return historyCache;
    }

    /**
     * Replaces the cache with an empty object and overwrites the stored JSON with an empty string.
     */
    public static void clearHistory() {
        historyCache = new SearchHistory();
        Prefs.putString("SEARCH_HISTORY_KEY", "");
    }

    /**
     * When no engine id is saved, the first listed engine's id is saved as the choice. The id then
     * serves as the config path. A missing or empty list, or a failed load, leaves currentConfig
     * null, so later calls try again.
     */
    public static SearchEngineConfig getCurrentConfig() {
        if (currentConfig == null) {
            String id = AppSettings.getSearchEngine();
            SearchEngineList list = getEngineList();
            if (list == null || list.searchEngineItems == null
                    || list.searchEngineItems.length == 0) {
                return null;
            }

            if (id == null) {
                id = list.searchEngineItems[0].id;
                AppSettings.setSearchEngine(id);
            }

            currentConfig = loadConfig(id);
        }

        return currentConfig;
    }

    /**
     * Searches the list for the saved id, skipping items without an id or name. Unlike
     * getCurrentConfig, it does not fall back to the first engine: it returns null when no id is
     * saved, the list is unavailable or nothing matches.
     */
    public static String getCurrentEngineName() {
        String id = AppSettings.getSearchEngine();
        if (id != null) {
            SearchEngineList list = getEngineList();
            if (list != null && list.searchEngineItems != null) {
                if (list.searchEngineItems.length == 0) {
                    return null;
                }

                for (int i = 0; i < list.searchEngineItems.length; ++i) {
                    SearchEngineItem item = list.searchEngineItems[i];
                    if (item != null && !TextUtils.isEmpty(item.id)
                            && !TextUtils.isEmpty(item.name)
                            && id.equals(item.id)) {
                        return item.name;
                    }
                }
            }
        }

        return null;
    }
}
