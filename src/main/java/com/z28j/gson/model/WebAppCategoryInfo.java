/*
 * JSON model of one web-app category. The id is the config key of its list, and a url with no id
 * makes it a link.
 */
package com.z28j.gson.model;

/**
 * A web-app category of the online config: its list is the config value under id (a JSON array
 * of WebAppInfo). An entry with a url and no id is a link instead.
 */
public class WebAppCategoryInfo {
    public String id;
    public String name;
    public String url;
}
