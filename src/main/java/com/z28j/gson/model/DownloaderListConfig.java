/*
 * JSON model holding the list of outside downloaders as an array.
 */
package com.z28j.gson.model;

/**
 * 下载器列表配置
 */
public class DownloaderListConfig {
    public DownloaderConfig[] donwloaders;
}
