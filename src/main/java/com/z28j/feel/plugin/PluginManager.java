/*
 * Keeps the web plugins listed in the config object "root/week_update/plugins", and serves their
 * combined JavaScript or CSS to page requests whose path ends in a fixed file name. Which plugins
 * apply to a page is decided by matching its host against each open plugin's regex list. Whether
 * the seed script is injected for a host is cached in a map. Each plugin's on/off state is saved
 * in Prefs under "Plugin__<id>" and survives list reloads, and a night-mode event keeps
 * "nightmode_v2" in step with the theme. The constructor calls load(), which reads the cached
 * config and starts a background fetch that later replaces the whole plugin list.
 */
package com.z28j.feel.plugin;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.z28j.gson.model.PluginInfo;
import com.z28j.gson.model.PluginList;
import com.pelmebex.event.EventBus;
import com.pelmebex.event.EventListener;
import com.pelmebex.lifecycle.Task;
import com.pelmebex.lifecycle.TaskRunner;
import com.pelmebex.config.util.StringUtil;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.Prefs;
import com.z28j.mango.util.UrlUtils;
import com.z28j.mango.util.LogUtil;
import com.z28j.mango.util.AppState;
import com.z28j.mango.util.ConfigUtil;
import com.app.setting.AppSettings;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 维护网页插件，来自配置文件
 */
public class PluginManager {
    private static final String logTag = "a";
    /**
     * Set to true only while the background task rebuilds the list, and cleared when the new list
     * is in place; fetchOnlinePlugins does nothing while it is set.
     */
    private boolean updating = false;
    /**
     * Holds no plugins until the first background fetch finishes; it is then swapped for a new
     * list rather than edited in place.
     */
    private ArrayList<PluginInfo> plugins = new ArrayList<>();
    /**
     * Caches per host whether at least one open plugin matches it; cleared whenever open states
     * change or the list is replaced, so stale answers do not persist.
     */
    private Map<String, Boolean> hostEnabled = new HashMap<>();
    /**
     * 种子 JS，每个页面加载时注入的内容
     */
    public static String seedJs;

    /**
     * A fetched plugin is kept only if min_platform_version <= 2 <= max_platform_version; for
     * example min 1, max 3 is kept, and min 3 is dropped.
     */
    public final long platformVersion = 2;

    /**
     * The holder class is initialised on the first getInstance call, so construction, and with it
     * the first load, happens then.
     */
    private static class InstanceHolder {
        public static final PluginManager instance = new PluginManager();
    }

    public static PluginManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The event's name and payload are ignored; the current theme is read directly.
     */
    private EventListener nightModeListener = new EventListener() {
        @Override
        public void onEvent(String s, Object o) {
            setPluginOpen("nightmode_v2", ThemeManager.isNightMode());
        }
    };

    public PluginManager() {
        EventBus.getInstance().register("EVENT_NIGHT_MODE_SWITCH", nightModeListener);
        // The plugin list stays empty until the fetch that load starts has run, so early requests
        // get no plugin code.
        load();
    }

    /**
     * 读取插件js，本地没有时在后台加载，当前先返回空串
     */
    private String loadJs(PluginInfo info) {
        // A null js field means no lookup has been made yet; a non-null value, including "", is
        // returned as is. If the plugin has no js_config_path, js stays null and the plugin adds
        // nothing.
        if (info == null) {
            return null;
        }
        if (info.js == null) {
            final String jsConfigPath = info.js_config_path;
            if (jsConfigPath != null) {
                // The false flag reads only what is already available; the background task repeats
                // the lookup with true.
                String js = ConfigUtil.getString(jsConfigPath, false);
                if (js != null) {
                    info.js = js;
                } else {
                    TaskRunner.execute(new Task() {
                        @Override
                        public Object doInBackground() {
                            String js = ConfigUtil.getString(jsConfigPath, true);
                            if (js != null) {
                                info.js = js;
                            }
                            return null;
                        }
                    });
                    // Writing "" right away stops later calls from starting another fetch, so this
                    // call returns empty and the real script is picked up on a later request once
                    // the task stores it.
                    info.js = "";
                }
            }
        }
        return info.js;
    }

    /**
     * Same steps as loadJs, applied to the css field and css_config_path.
     */
    private String loadCss(PluginInfo info) {
        if (info == null) {
            return null;
        }
        if (info.css == null) {
            final String cssConfigPath = info.css_config_path;
            if (cssConfigPath != null) {
                String css = ConfigUtil.getString(cssConfigPath, false);
                if (css != null) {
                    info.css = css;
                } else {
                    TaskRunner.execute(new Task() {
                        @Override
                        public Object doInBackground() {
                            String css = ConfigUtil.getString(cssConfigPath, true);
                            if (css != null) {
                                info.css = css;
                            }
                            return null;
                        }
                    });
                    info.css = "";
                }
            }
        }
        return info.css;
    }

    /**
     * A plugin with null hosts applies to every host. Patterns must match the whole host:
     * ".*\\.example\\.com" matches "m.example.com" but not "example.com".
     */
    private List<PluginInfo> getPluginsForHost(String host){
        List<PluginInfo> list = new ArrayList<>();
        for (PluginInfo info : plugins) {
            if (!info.open) {
                continue;
            }
            if (info.hosts != null) {
                boolean matched = false;
                for (String hostPattern : info.hosts) {
                    if (Pattern.compile(hostPattern).matcher(host).matches()) {
                        matched = true;
                        break;
                    }
                }
                // 站点不支持
                if (!matched) {
                    continue;
                }
            }
            list.add(info);
        }
        return list;
    }

    /**
     * Each plugin's script is wrapped in its own braces, so let and const declarations stay inside
     * that plugin's block. A plugin whose script is "" still adds "{}".
     */
    private WebResourceResponse buildJsResponse(String uriHost) {
        StringBuilder builder = new StringBuilder();
        List<PluginInfo> list = getPluginsForHost(uriHost);
        for (PluginInfo info : list) {
            String js = loadJs(info);
            if (js != null) {
                builder.append("{");
                builder.append(js);
                builder.append("}");
            }
        }
        return buildStringResponse(builder.toString(), "text/javascript");
    }

    /**
     * Stylesheets are joined with no separator in plugin-list order.
     */
    private WebResourceResponse buildCssResponse(String uriHost) {
        StringBuilder builder = new StringBuilder();
        List<PluginInfo> list = getPluginsForHost(uriHost);
        for (PluginInfo info : list) {
            String css = loadCss(info);
            if (css != null) {
                builder.append(css);
            }
        }
        return buildStringResponse(builder.toString(), "text/css");
    }

    private PluginInfo getExtraPlugin() {
        return null;
    }

    /**
     * Returns null when there is nothing to send, so an empty plugin set produces no response
     * rather than an empty file.
     */
    private WebResourceResponse buildStringResponse(String string, String mimeType) {
        WebResourceResponse response;
        if (string != null && string.length() != 0) {
            byte[] bytes;
            LogUtil.logDebug(logTag, "returnStringData" + string);
            ByteArrayInputStream stream = null;
            try {
                bytes = string.getBytes("UTF-8");
                if (bytes != null) {
                    stream = new ByteArrayInputStream(bytes);
                }
            } catch (Throwable ignore) {
            }
            response = new WebResourceResponse(mimeType, "UTF-8", stream);
        } else {
            response = null;
        }
        return response;
    }

    /**
     * Only the path suffix is checked, so any host or scheme can carry these names; other paths
     * return null.
     */
    public WebResourceResponse interceptRequest(Uri uri) {
        if (uri == null) {
            return null;
        }
        WebResourceResponse resource = null;
        String urlPath = uri.getPath();
        if (urlPath == null) {
            return null;
        } else if (urlPath.endsWith("sq_root_js.js")) {
            resource = buildJsResponse(uri.getHost());
        } else if (urlPath.endsWith("sq_root_css.css")) {
            resource = buildCssResponse(uri.getHost());
        }
        return resource;
    }

    /**
     * Gives back seedJs only when an open plugin covers the page's host. For example, the first
     * call for a host with no match stores false, and later calls return null without running any
     * regex until the cache is cleared. seedJs itself may still be null if the config had none.
     */
    public String getInjectScript(String url) {
        if (StringUtil.isEmpty(url)) {
            return null;
        }
        String host = UrlUtils.getHost(url);
        if (host == null) {
            return null;
        }
        Boolean enabled = hostEnabled.get(host);
        if (enabled != null) {
            if (enabled) {
                return seedJs;
            } else {
                return null;
            }
        }
        List<PluginInfo> list = getPluginsForHost(host);
        if (list != null && list.size() > 0) {
            hostEnabled.put(host, true);
            return seedJs;
        }
        hostEnabled.put(host, false);
        return null;
    }

    public void setPluginOpen(String id, boolean open) {
        // Saved even when no plugin with this id has been loaded yet; a later fetch reads it back
        // as that plugin's open state.
        Prefs.putBoolean(String.format("Plugin__%s", id), open);
        if (plugins == null) {
            return;
        }
        for (PluginInfo p : plugins) {
            if (StringUtil.equals(id, p.id)) {
                p.open = open;
            }
        }
        // Open states decide host matches, so every cached host answer must be recomputed.
        hostEnabled.clear();
    }

    public void load() {
        // Only seedJs is taken from this cached read; the plugin list itself comes from
        // fetchOnlinePlugins.
        PluginList list = ConfigUtil.getObject("root/week_update/plugins", PluginList.class, false);
        if (list != null) {
            seedJs = list.SEED_JS;
        }
        setPluginOpen("nightmode_v2", ThemeManager.isNightMode());
        // Both states are saved to Prefs here, before the fetch, so they override the defaults
        // from config once the list arrives.
        setPluginOpen("vconsole", AppSettings.debugConsoleModel.getValue());
        fetchOnlinePlugins();
    }

    public void fetchOnlinePlugins() {
        if (updating) {
            return;
        }
        TaskRunner.execute(new Task() {
            @Override
            public Object doInBackground() {
                // Checked again because the task may run after another fetch has begun.
                if (updating) {
                    return null;
                }
                PluginList list = ConfigUtil.getObject("root/week_update/plugins", PluginList.class, true);
                if (list == null) {
                    return null;
                }
                if (list.onlinePlugins == null) {
                    return null;
                }
                updating = true;
                seedJs = list.SEED_JS;
                ArrayList<PluginInfo> array = new ArrayList<>();
                for (PluginInfo p : list.onlinePlugins) {
                    if (p == null) {
                        continue;
                    }
                    if (p.min_platform_version > platformVersion) {
                        continue;
                    }
                    if (p.max_platform_version < platformVersion) {
                        continue;
                    }
                    if (TextUtils.isEmpty(p.id)) {
                        continue;
                    }
                    if (TextUtils.isEmpty(p.name)) {
                        continue;
                    }
                    // A saved choice wins; the config's own open value is used only when nothing
                    // has been saved for this id.
                    p.open = Prefs.getBoolean(String.format("Plugin__%s", p.id), p.open);
                    // Preloads script and stylesheet; either may start its own background fetch
                    // and stay "" for now.
                    loadJs(p);
                    loadCss(p);
                    array.add(p);
                }
                if (AppState.isDebugMode()) {
                    PluginInfo p = getExtraPlugin();
                    if (p != null) {
                        array.add(p);
                    }
                }
                // The new list is installed in one assignment, then the host cache is cleared so
                // injection decisions use it.
                plugins = array;
                hostEnabled.clear();
                updating = false;
                return null;
            }
        });
    }
}
