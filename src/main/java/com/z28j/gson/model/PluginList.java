/*
 * JSON model of the plugin list: one seed script and every online plugin.
 */
package com.z28j.gson.model;

/**
 * 网页插件列表配置
 */
public class PluginList {
    public String SEED_JS;// 每个页面加载时注入的种子JS

    public PluginInfo[] onlinePlugins;// 所有的插件
}
