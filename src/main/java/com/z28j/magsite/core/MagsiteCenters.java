/*
 * Holds the magsite centers and blocked hosts from the online config. load swaps in a whole new
 * Config object, so readers see either the old lists or the new ones, never a mix. find matches a
 * URL to a center either by its "magsite:" name or by host. isBlocked checks the URL's host
 * against the blocked list.
 */
package com.z28j.magsite.core;

import com.z28j.mango.util.ConfigUtil;
import com.z28j.mango.util.UrlUtils;

import java.util.List;

/**
 * The magsites and blocked sites of the online config (root/half_year_update/magsite_centers):
 * {"centers": [{"name": "news", "url": "http://news-host.example/"}], "blocked": ["host"]}.
 */
public class MagsiteCenters {
    public static class Center {
        public String name;
        public String url;
    }

    private static class Config {
        List<Center> centers;
        List<String> blocked;
    }

    private static final MagsiteCenters instance = new MagsiteCenters();
    /**
     * Volatile, so a Config loaded on one thread is seen by readers on others. The starting Config
     * has null lists, so find returns null and isBlocked false until a load succeeds.
     */
    private volatile Config config = new Config();

    public static MagsiteCenters getInstance() {
        return instance;
    }

    /**
     * A missing or unreadable value keeps the lists loaded before.
     */
    public void load(String configKey) {
        Config loaded = ConfigUtil.getObject(configKey, Config.class);
        if (loaded != null) {
            config = loaded;
        }
    }

    /**
     * The center named by "magsite:name", or whose host the URL (or typed address) has; else null.
     */
    public Center find(String url) {
        // The list is read once into a local, so a load during the loop cannot swap it halfway.
        List<Center> centers = config.centers;
        if (url == null || centers == null) {
            return null;
        }
        String host = UrlUtils.getHost(url);
        for (Center center : centers) {
            if (url.equals("magsite:" + center.name)
                    || (host != null && host.equalsIgnoreCase(UrlUtils.getHost(center.url)))) {
                return center;
            }
        }
        return null;
    }

    public boolean isBlocked(String url) {
        String host = UrlUtils.getHost(url);
        // The host is lowercased before the lookup, so only lowercase entries in blocked can ever
        // match.
        return host != null && config.blocked != null && config.blocked.contains(host.toLowerCase());
    }
}
