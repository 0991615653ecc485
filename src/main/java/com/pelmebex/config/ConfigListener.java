/*
 * One callback with the loaded IndexConfig; the implementer must move any UI work to the main
 * thread.
 */
package com.pelmebex.config;

import com.z28j.mango.config.node.IndexConfig;

/**
 * Told when ConfigManager.loadConfigAsync has read the config, on the loader thread.
 */
public interface ConfigListener {
    void onConfigLoaded(IndexConfig config);
}
