/*
 * JSON model of one search engine. It holds URL templates for queries and suggestions, a
 * suggestion script, charsets for encoding queries and decoding replies, its look and its
 * navigation items.
 */
package com.z28j.gson.model;

/**
 * 单个搜索引擎的配置，targetUrl 和 tipsUrl 中的 %s 为关键词
 */
public class SearchEngineConfig {
    public String name;
    public String targetUrl;
    public String tipsUrl;
    public String tipsJs;
    public String encodeCharset;
    public String decodeCharset;
    public String logoimg;
    public String bgcolor;
    public String bgimg;
    public String website;
    public SearchEngineNav[] navs;
}
