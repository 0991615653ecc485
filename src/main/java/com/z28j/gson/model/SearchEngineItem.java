package com.z28j.gson.model;

/**
 * 搜索引擎列表中的一项，id 即其配置的路径
 */
public class SearchEngineItem {
    public String id;
    public String name;
    public String iconUrl;
}
