/*
 * JSON model of one search engine choice: its id, name and icon.
 */
package com.z28j.gson.model;

/**
 * 搜索引擎
 */
public class SearchEngineItem {
    public String id;
    public String name;
    public String iconUrl;
}
