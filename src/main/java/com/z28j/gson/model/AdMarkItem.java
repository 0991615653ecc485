/*
 * JSON model pairing one host with the element selectors marked there.
 */
package com.z28j.gson.model;

/**
 * 一个域名下手动标记的广告元素（选择器）
 */
public class AdMarkItem {
    public String host;// 页面域名

    public String[] selectors;// 标记元素的选择器
}
