/*
 * JSON model of one outside downloader app and how to hand it links.
 */
package com.z28j.gson.model;

/**
 * 外部下载器：包名、名字、接收链接的页面和下载页
 */
public class DownloaderConfig {
    public String pkgName;
    public String downloaderName;
    public String launcherClassName;
    public String targetPage;
}
