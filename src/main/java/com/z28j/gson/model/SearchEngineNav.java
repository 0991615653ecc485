/*
 * JSON model of one navigation link on the search page and its colours.
 */
package com.z28j.gson.model;

/**
 * 搜索页的导航项
 */
public class SearchEngineNav {
    public String url;
    public String title;
    public String iconUrl;
    public String tint;
    public String textColor;
}
