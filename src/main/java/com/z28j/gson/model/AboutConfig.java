/*
 * JSON model of the about page's top-right button: its target page, icon, padding and title.
 */
package com.z28j.gson.model;

/**
 * 关于页右上角按钮：打开的网页、标题和图标
 */
public class AboutConfig {
    public String rightTargetUrl;
    public String rightTargetIconUrl;
    public float iconPadding;
    public String contentTitle;
    public boolean useWebTitle;
}
