/*
 * JSON model of one web app: its id, category, name and URL, plus icon styling and a subscribed
 * flag. The same shape serves every list and grid config.
 */
package com.z28j.gson.model;

/**
 * One web app of the app lists and the home grid's default and recommended configs (JSON).
 */
public class WebAppInfo {

    public String id;

    public String category;

    public String name;

    public String url;

    public String iconurl;

    public String bgcolor;

    public String iconcolor;

    public int iconpadding;// -1: 圆角图标

    public boolean isSub;// 已订阅

    public boolean tg;
}
