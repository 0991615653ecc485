/*
 * Loads the UrlConfig object from the config at "root/month_update/url_config" on first use and
 * caches it. A null result is not cached, so the next call tries the config again.
 */
package com.z28j.helper;

import com.z28j.gson.model.UrlConfig;
import com.z28j.mango.util.ConfigUtil;

/**
 * 缓存UrlConfig，方便使用
 */
public class UrlConfigHolder {

    /** json缓存 */
    private static UrlConfig config;

    /**
     * 获取Url.config
     * 
     * @return UrlConfig
     */
    public static UrlConfig getUrlConfig() {
        if (config == null) {
            config = ConfigUtil.getObject("root/month_update/url_config", UrlConfig.class);
        }
        return config;
    }

}
