/*
 * Keeps one process-wide IndexConfig, loaded either synchronously from cache by init or on a
 * background thread by loadConfigAsync, which then notifies the listener. Both paths run
 * loadConfig, whose reading flag stops a second load from starting while one is running. getValue
 * looks keys up in the last stored IndexConfig and returns null until a load has finished.
 */
package com.pelmebex.config;

import com.z28j.mango.config.node.ConfigNode;
import com.z28j.mango.config.node.IndexConfig;
import com.pelmebex.config.util.FileUtils;
import com.pelmebex.config.util.StringUtil;

public class ConfigManager {
    private IndexConfig indexConfig;
    private String configPath;
    private ConfigListener listener;
    private boolean reading = false;

    public static ConfigManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        public static ConfigManager INSTANCE = new ConfigManager();
    }

    /**
     * Returns false without loading when another load is in progress; otherwise it always stores a
     * config and returns true, even when reading fails.
     */
    private boolean loadConfig(boolean readCache, boolean isDebug) {
        if (reading) {
            if (ConfigConstants.debugLog) {
                System.out.println("readData doing!");
            }
            return false;
        }
        reading = true;
        long oldTime = System.currentTimeMillis();
        IndexConfig indexConfig = new IndexConfig();
        // debugLog, not testMode, is what selects the test index URL here.
        if (!indexConfig.read(configPath,
                ConfigConstants.debugLog ? ConfigConstants.testIndexUrl : ConfigConstants.indexUrl,
                readCache, isDebug)) {
            // When reading fails, an empty config with a node keyed root and the base URL as
            // remote path is stored instead, so indexConfig is never left null after a load.
            ConfigNode node = new ConfigNode();
            node.key = "root";
            indexConfig.rootNode = node;
            indexConfig.remotePath = ConfigConstants.baseUrl;
        }
        this.indexConfig = indexConfig;
        long nowTime = System.currentTimeMillis();
        if (ConfigConstants.debugLog) {
            System.out.println("init config cost time :" + (nowTime - oldTime) + " ms");
        }
        reading = false;
        return true;
    }

    public IndexConfig init(String configPath, boolean debugLog) {
        this.configPath = configPath;
        ConfigConstants.debugLog = debugLog;
        // With network access off, FileUtils.downloadToFile returns false at once, so this load
        // cannot download anything through it.
        FileUtils.setNetworkEnabled(false);
        loadConfig(true, ConfigConstants.debugLog);
        FileUtils.setNetworkEnabled(true);
        return indexConfig;
    }

    public String getValue(String key) {
        return getValue(key, false);
    }

    public void setListener(ConfigListener listener) {
        this.listener = listener;
    }

    public void loadConfigAsync(final boolean readCache, final boolean isDebug) {
        new Thread() {
            @Override
            public void run() {
                FileUtils.setNetworkEnabled(true);
                if (loadConfig(readCache, isDebug)) {
                    // The listener field is read only after the load finishes, so calling
                    // clearListener before then suppresses the callback.
                    if (listener != null) {
                        listener.onConfigLoaded(indexConfig);
                    }
                }
            }
        }.start();
    }

    public String getValue(String key, boolean forceRequest) {
        long oldTime = System.currentTimeMillis();
        if (StringUtil.isEmpty(key)) {
            return null;
        }
        if (indexConfig == null) {
            return null;
        }
        String s = indexConfig.getValue(key, forceRequest);
        long nowTime = System.currentTimeMillis();
        if (ConfigConstants.debugLog) {
            System.out.println("getValue " + key + " costTime " + (nowTime - oldTime) + " ms");
        }
        return s;
    }

    public void clearListener() {
        listener = null;
    }
}
