/*
 * Keeps a set of host strings in memory and persists it as JSON under the NAV_FORBID_CONFIG
 * preference. The constructor loads the saved set, setForbidden adds or removes a host and saves
 * at once, and isForbidden checks membership.
 */
package com.z28j.feel.webtab;

import com.z28j.gson.model.NavConfig;
import com.z28j.mango.util.JsonUtil;
import com.z28j.mango.util.Prefs;

import java.util.HashSet;
import java.util.Set;

/**
 * NavForbidManager keeps the set of forbidden navigation entries in preferences.
 */
public class NavForbidManager {
    private Set<String> forbiddenSet;

    /**
     * Creates the shared instance through class initialisation on the first getInstance call.
     */
    private static class Holder {
        public static final NavForbidManager instance = new NavForbidManager();
    }

    public NavForbidManager() {
        loadConfig();
    }

    public static NavForbidManager getInstance() {
        return Holder.instance;
    }

    /**
     * Starts from an empty set, so missing or unparseable JSON, or JSON without forbids, leaves
     * nothing forbidden; a parsed set replaces the current one whole.
     */
    private void loadConfig() {
        if (forbiddenSet == null) {
            forbiddenSet = new HashSet<String>();
        }
        String json = Prefs.getString("NAV_FORBID_CONFIG", null);
        if (json == null) {
            return;
        }
        NavConfig cfg = JsonUtil.fromJson(json, NavConfig.class);
        if (cfg == null) {
            return;
        }
        if (cfg.forbids == null) {
            return;
        }
        forbiddenSet = cfg.forbids;
    }

    public void setForbidden(String host, boolean forbidden) {
        if (forbiddenSet == null)
            loadConfig();
        if (forbidden) {
            forbiddenSet.add(host);
        } else {
            forbiddenSet.remove(host);
        }
        saveConfig();
    }

    public boolean isForbidden(String host) {
        if (forbiddenSet == null) {
            loadConfig();
        }
        return forbiddenSet.contains(host);
    }

    public void saveConfig() {
        if (forbiddenSet == null) {
            loadConfig();
        }
        if (forbiddenSet == null)
            return;
        NavConfig cfg = new NavConfig();
        cfg.forbids = forbiddenSet;
        String json = JsonUtil.toJson(cfg);
        // If serialisation yields null, the previously stored JSON is kept.
        if (json == null)
            return;
        Prefs.putString("NAV_FORBID_CONFIG", json);
    }

}
