/*
 * JSON model of one remote settings row. type selects how it shows, and defaultHidden starts it
 * hidden.
 */
package com.z28j.gson.model;

/**
 * 设置页的远程条目："IconText" 打开 url 的网页，"Blank" 是一行文字
 */
public class SettingItem {
    public int id;
    public String type;
    public String title;
    public String info;
    public String url;
    public String contentTitle;
    public boolean useWebTitle;
    public boolean defaultHidden;
}
