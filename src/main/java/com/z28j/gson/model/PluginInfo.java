/*
 * Describes a plugin: identity, an on switch defaulting to true, target hosts, CSS and JS parts
 * with config paths, and platform version bounds defaulting to Long.MIN_VALUE and Long.MAX_VALUE.
 */
package com.z28j.gson.model;

public class PluginInfo {

    public String id;

    public String name;// 插件的名称

    public String desc;// 插件的描述

    public boolean open = true;// 插件生效的开关

    public String[] hosts;// 插件生效的域名

    // 是修改CSS的js
    public String css;// 修改css的插件

    public String css_config_path;// css配置的地址

    // 替换JS的js
    public String js;// 替换js的位置

    public String js_config_path;// js配置的地址

    public PluginManagement management;

    public long min_platform_version = Long.MIN_VALUE;

    public long max_platform_version = Long.MAX_VALUE;
}
