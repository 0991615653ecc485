/*
 * JSON model of a search-suggestion reply, read as one string array.
 */
package com.z28j.gson.model;

/**
 * 百度搜索建议
 */
public class BaiduTips {
    public String[] s;
}
