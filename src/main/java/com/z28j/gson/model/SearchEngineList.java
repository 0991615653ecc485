/*
 * Groups an array of search engine items with a default search icon URL.
 */
package com.z28j.gson.model;

/**
 * 搜索引擎数据内容
 */
public class SearchEngineList {
    public SearchEngineItem[] searchEngineItems;
    public String default_search_icon_url;
}
