/*
 * Holds a site URL, share title and copyEnd text, all null by default.
 */
package com.z28j.gson.model;

/**
 * 分享配置设置
 */
public class ShareConfig {
    public String siteurl = null;
    public String share_title = null;
    public String copyEnd = null;
}
